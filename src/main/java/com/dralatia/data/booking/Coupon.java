/*
 * Gson-mapped coupon whose display text is read from the JSON key "headline", plus a discount
 * amount.
 */
package com.dralatia.data.booking;

import com.dralatia.data.Money;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Serializable {

    @SerializedName("headline")
    public String display;
    public Money discount;
}
