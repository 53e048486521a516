/*
 * Holds card details entered for payment, turns them into indexed request parameters or a Stripe
 * Card, and checks them. The card type is stored as a full display name and mapped to a two-letter
 * code by getShortType, which both toParams and toString use. toString hides the security code and
 * shows only the number's last four characters. getValidationErrors gathers user-facing messages
 * instead of throwing.
 */
package com.dralatia.data.booking;

import android.util.Log;

import com.dralatia.data.ValidationErrorList;
import com.stripe.android.model.Card;

import java.util.HashMap;

public class CreditCard {
    private static final String LOG_TAG = "CreditCard";

    /**
     * Compared with case-sensitive equals in getShortType, so the type must match one of these
     * exactly.
     */
    public static final String TYPE_VISA = "Visa";
    public static final String TYPE_AMEX = "American Express";
    public static final String TYPE_DISCOVER = "Discover";
    public static final String TYPE_MASTER_CARD = "MasterCard";
    public static final String TYPE_UNKNOWN = "Unknown";

    /**
     * Two-letter codes sent as the card type parameter. Unmatched types get "UN".
     */
    public static final String SHORT_TYPE_VISA = "VI";
    public static final String SHORT_TYPE_AMEX = "AX";
    public static final String SHORT_TYPE_DISCOVER = "DS";
    public static final String SHORT_TYPE_MASTER_CARD = "CA";
    public static final String SHORT_TYPE_UNKNOWN = "UN";

    public String type;
    public String number;
    public int expirationMonth;
    public int expirationYear;
    public String csc;
    public float charges;

    /**
     * Empty strings and zeros mark fields as unset, and getValidationErrors reports each one.
     */
    public CreditCard() {
        this.type = "";
        this.number = "";
        this.expirationMonth = 0;
        this.expirationYear = 0;
        this.csc = "";
        this.charges = 0f;
    }

    public CreditCard(String csc, int expirationMonth, int expirationYear, String number, String type, float charges) {
        this.csc = csc;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.number = number;
        this.type = type;
        this.charges = charges;
    }

    public String getShortType() {
        String shortType;
        // The default "" type falls through to the unknown branch and logs an error. A null type
        // throws NullPointerException here.
        if (this.type.equals(TYPE_AMEX)) {
            shortType = SHORT_TYPE_AMEX;
        } else if (this.type.equals(TYPE_DISCOVER)) {
            shortType = SHORT_TYPE_DISCOVER;
        } else if (this.type.equals(TYPE_MASTER_CARD)) {
            shortType = SHORT_TYPE_MASTER_CARD;
        } else if (this.type.equals(TYPE_VISA)) {
            shortType = SHORT_TYPE_VISA;
        } else {
            Log.e(LOG_TAG,"credit card type unknown or uninitialized = " + this.type);
            shortType = SHORT_TYPE_UNKNOWN;
        }

        return shortType;
    }

    public String getMaskedNumber() {
        String finalFourCharacters = "";
        // For "4242424242424242" this yields "4242". A null number, or one of four characters or
        // fewer, yields "".
        int cardLength = (this.number != null) ? this.number.length() : 0;
        if (cardLength>4) {
             finalFourCharacters = this.number.substring(cardLength - 4);
        }
        return finalFourCharacters;
    }

    @Override
    public String toString() {
        return "csc = ***, expirationMonth = " + expirationMonth + ", expirationYear = " + expirationYear +
                ", number = " + this.getMaskedNumber() + ", type = " + this.getShortType() +
                ", charges = " + String.valueOf(this.charges);
    }

    /**
     *
     * @param sequenceNumber a zero-based sequence number
     * @param params a Hashmap<String,String> that could be empty or not empty.
     *               values from this object will be added to this hashmap
     * @return the params map with this card's values added; a new map if params was null
     */
    public HashMap toParams(int sequenceNumber, HashMap params) {
        if (params == null) {
            params = new HashMap();
        }

        // With sequenceNumber 1, the keys become "creditCards[1][csc]" and so on. A month of 3 is
        // sent as "03", and charges of 12.5 go under "payments[1]" as "12.5".
        params.put("creditCards[" + sequenceNumber + "][csc]",this.csc);
        params.put("creditCards[" + sequenceNumber + "][expirationMonth]",String.format("%02d",this.expirationMonth));
        params.put("creditCards[" + sequenceNumber + "][expirationYear]",String.format("%d",this.expirationYear));
        params.put("creditCards[" + sequenceNumber + "][number]",this.number);
        params.put("creditCards[" + sequenceNumber + "][type]",this.getShortType());
        params.put("payments[" + sequenceNumber + "]",String.valueOf(this.charges));

        return params;
    }

    public static Card stripeCardFromCreditCard(CreditCard cc) {
        // cc must not be null. The Stripe Card is used only for its number, expiry and CVC checks.
        Card stripeCard = new Card(cc.number,cc.expirationMonth,cc.expirationYear,cc.csc);

        return stripeCard;
    }

    public ValidationErrorList getValidationErrors() {
        ValidationErrorList errorList = new ValidationErrorList();

        Card stripeCard = stripeCardFromCreditCard(this);

        // Only emptiness is checked here, the card spinner's blank first entry counting as empty;
        // any other type passes.
        if (this.type.trim().isEmpty()) {
            errorList.add("Please select the Card Type.");
        }

        if (this.number.isEmpty()) {
            errorList.add("Please enter the Card Number.");
        } else if (!stripeCard.validateNumber()) {
            errorList.add("Invalid Credit Card Number.");
        }

        // Zero is the unset value left by the default constructor.
        if (this.expirationMonth==0) {
            errorList.add("Please select the Expiration Month.");
        }

        if (this.expirationYear==0) {
            errorList.add("Please select the Expiration Year.");
        }

        // The Stripe expiry check runs only when both parts are set, so an unset month or year
        // yields just the message above.
        if (this.expirationMonth > 0 && this.expirationYear > 0 && !stripeCard.validateExpiryDate()) {
            errorList.add("Please enter a valid future date for the Card Expiration Date.");
        }

        if (this.csc.isEmpty()) {
            errorList.add("Please enter the Security Code.");
        } else if (!stripeCard.validateCVC()) {
            errorList.add("Invalid Security Code.");
        }

        return errorList;
    }



}
