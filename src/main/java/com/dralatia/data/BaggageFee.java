/*
 * Holds one airline's baggage charges as four strings and gives value equality over all four, with
 * a hashCode built from the same fields, so fees can be compared or kept in hash collections.
 */
package com.dralatia.data;

import java.io.Serializable;

public class BaggageFee implements Serializable {
    public String airline = "";
    public String firstBag = "";
    public String secondBag = "";
    public String carryOn = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means an instance of a subclass is never equal to a BaggageFee.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaggageFee that = (BaggageFee) o;

        // equals and hashCode call methods on each field, so all four must be non-null.
        if (!airline.equals(that.airline)) {
            return false;
        }
        if (!carryOn.equals(that.carryOn)) {
            return false;
        }
        if (!firstBag.equals(that.firstBag)) {
            return false;
        }
        return secondBag.equals(that.secondBag);

    }

    @Override
    public int hashCode() {
        // Combines the four field hashes in a fixed order with the multiplier 31, so equal objects
        // always give equal hashes.
        int result = airline.hashCode();
        result = 31 * result + firstBag.hashCode();
        result = 31 * result + secondBag.hashCode();
        result = 31 * result + carryOn.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BaggageFee{" +
                "airline='" + airline + '\'' +
                ", firstBag='" + firstBag + '\'' +
                ", secondBag='" + secondBag + '\'' +
                ", carryOn='" + carryOn + '\'' +
                '}';
    }
}
