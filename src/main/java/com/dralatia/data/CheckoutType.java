/*
 * Names the three checkout kinds as lowercase string values.
 */
package com.dralatia.data;

public class CheckoutType {
    public static String FLIGHT = "flight";
    public static String HOTEL = "hotel";
    public static String PACKAGE = "package";
}
