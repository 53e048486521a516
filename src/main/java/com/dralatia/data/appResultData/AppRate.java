/*
 * Copies a search result's rate into a new object tagged with that result's id, which
 * AppResultData uses as the key in its rate map.
 */
package com.dralatia.data.appResultData;

import android.util.Log;

import com.dralatia.data.Money;
import com.dralatia.data.Rate;

public class AppRate extends Rate
{

    public String resultId;

    public AppRate()
    {
    }

    public AppRate(String idFromApi, Rate rateFromApi)
    {
        this.resultId = idFromApi;
        Log.e("AppDebug", "check1" + rateFromApi.toString());
        // Each String field is copied with new String, so a null type, currency, rateType or
        // resultsTotalType throws NullPointerException. The Money, promotion and coupon fields are
        // rebuilt from the source's values.
        this.type = new String(rateFromApi.type);
        Log.e("AppDebug", "check2");
        this.currency = new String(rateFromApi.currency);
        this.base = new Money(rateFromApi.base);
        this.total = new Money(rateFromApi.total);
        this.taxes = new Money(rateFromApi.taxes);
        this.rateType = new String(rateFromApi.rateType);
        this.promotion = new RatePromotion(rateFromApi.promotion);
        this.coupon = new RateCoupon(rateFromApi.coupon);
        this.resultsTotal = new Money(rateFromApi.resultsTotal);
        this.resultsTotalType = new String(rateFromApi.resultsTotalType);
        this.fees = new Money(rateFromApi.fees);
        this.subTotal = new Money(rateFromApi.subTotal);
    }

}
