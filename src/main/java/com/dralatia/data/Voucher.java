/*
 * Models a booking voucher built from JSON. fromJSON hands the string to a shared Gson instance,
 * which fills the top-level counts and the nested payment, guest, hotel, flight, car and terms
 * objects, then removes guests marked billingOnly before returning. Any failure during parsing or
 * cleanup is logged and yields null instead of an exception. The nested types are non-static inner
 * classes, so each one created by a Voucher field initializer holds a reference to that Voucher.
 * The toString methods chain through the nested objects into one summary string, and the two terms
 * classes build text from their parts with allTerms.
 */
package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Voucher implements Serializable {
    /**
     * A single static Gson is reused by every fromJSON call instead of being built for each parse.
     */
    private static Gson gson = new Gson();
    private static String LOG_TAG = "FTTRestAPI";

    public int bookingId = 0;
    public String tripType = "";
    public int adults = 0;
    public int children = 0;
    public int rooms = 0;
    public int nights = 0;
    public VoucherPayment payment = new VoucherPayment();
    /**
     * After fromJSON, this list holds only guests whose billingOnly flag is false.
     */
    public List<VoucherGuest> guests = new ArrayList<>();
    public VoucherHotel hotel = new VoucherHotel();
    public VoucherFlight flight = new VoucherFlight();
    public VoucherCar car = new VoucherCar();
    public VoucherTerms terms = new VoucherTerms();

    /**
     * Parsing and guest cleanup share one try block, so a failure in either makes the whole result
     * null. If Gson returns null or the JSON sets guests to null, cleanupVoucherGuest throws on
     * voucher.guests, and the catch turns that into a null result too.
     */
    public static Voucher fromJSON(String jsonString) {
        Voucher result = null;

        try {
            result = gson.fromJson(jsonString, Voucher.class);

            // Clean up the billingOnly (guests)
            cleanupVoucherGuest(result);
        } catch (Exception ex) {
            // The full JSON input is written to the error log along with the exception.
            Log.e(LOG_TAG, "error in parsing Voucher json: "+jsonString, ex);
            result = null;
        }

        return result;
    }

    /**
     * Removes entries through Iterator.remove during the traversal. Calling guests.remove inside a
     * for-each loop would throw ConcurrentModificationException.
     */
    private static void cleanupVoucherGuest(Voucher voucher) {
        Iterator<VoucherGuest> iter = voucher.guests.iterator();

        while (iter.hasNext()) {
            VoucherGuest guest = iter.next();
            if (guest.billingOnly) {
                iter.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "bookingId=" + bookingId +
                ", tripType='" + tripType + '\'' +
                ", adults=" + adults +
                ", children=" + children +
                ", rooms=" + rooms +
                ", nights=" + nights +
                ", payment=" + this.payment.toString() +
                ", guests=" + this.guests.toString() +
                ", hotel=" + this.hotel.toString() +
                ", flight=" + this.flight.toString() +
                ", car=" + this.car.toString() +
                ", terms=" + this.terms.toString() +
                '}';
    }

/******************** INNER CLASSES *****************************/
    public class VoucherPayment implements Serializable {
        /**
         * Amounts are floats parsed straight from the JSON. Nothing here checks that subtotal,
         * tax, coupon and total agree with one another or with the charges.
         */
        public float subtotal = 0.0f;
        public float tax = 0.0f;
        public float coupon = 0.0f;
        public float total = 0.0f;
        public List<VoucherPaymentCharge> charges = new ArrayList<>();

        @Override
        public String toString() {
            return "VoucherPayment{" +
                    "subtotal=" + subtotal +
                    ", tax=" + tax +
                    ", coupon=" + coupon +
                    ", total=" + total +
                    ", charges=" + charges.toString() +
                    '}';
        }

        /**
         * Each entry records one charge with its amount, date string and paid flag.
         */
        public class VoucherPaymentCharge implements Serializable {
            public String name = "";
            public float amount = 0.0f;
            public String date = "";
            public boolean paid = false;

            @Override
            public String toString() {
                return "VoucherPaymentCharge{" +
                        "name='" + name + '\'' +
                        ", amount=" + amount +
                        ", date='" + date + '\'' +
                        ", paid=" + paid +
                        '}';
            }
        }
    }


    public class VoucherGuest implements Serializable {
        public String first = "";
        public String middle = "";
        public String last = "";
        public String address = "";
        public String address2 = "";
        public String city = "";
        public String state = "";
        public String country = "";
        public String postal = "";
        public String email = "";
        public String dob = "";
        public String phone = "";
        /**
         * When true, fromJSON drops this guest, so such guests never appear in a returned Voucher.
         */
        public boolean billingOnly = false;

        @Override
        public String toString() {
            // Prints only the first and last names, leaving out the middle name and contact
            // fields, for example "Ann Lee".
            return this.first + " " + this.last;
        }
    }


    public class VoucherHotel implements Serializable {
        public String arrival = "";
        public String departure = "";
        public String image = "";
        public boolean canceled = false;
        public String cancelDate = "";
        public Hotel details = new Hotel();

        @Override
        public String toString() {
            return "VoucherHotel{" +
                    "arrival='" + arrival + '\'' +
                    ", departure='" + departure + '\'' +
                    ", image='" + image + '\'' +
                    ", canceled=" + canceled +
                    ", cancelDate='" + cancelDate + '\'' +
                    ", details=" + details.toString() +
                    '}';
        }
    }


    public class VoucherFlight implements Serializable {
        public String pnr = "";
        public String confirmation = "";
        public int seats = 0;
        public boolean canceled = false;
        public String cancelDate = "";
        public List<BaggageFee> baggageFees = new ArrayList<>();
        public List<FlightLegSegment> segments = new ArrayList<>();

        @Override
        public String toString() {
            return "VoucherFlight{" +
                    "pnr='" + pnr + '\'' +
                    ", confirmation='" + confirmation + '\'' +
                    ", seats=" + seats +
                    ", canceled=" + canceled +
                    ", cancelDate='" + cancelDate + '\'' +
                    ", baggageFees=" + baggageFees.toString() +
                    ", segments=" + segments.toString() +
                    '}';
        }
    }


    public class VoucherCar implements Serializable {
        /**
         * Maps the JSON key "class" onto this field, because class is a reserved word in Java and
         * can't be used as a field name.
         */
        @SerializedName("class")
        public String carClass = "";                // Originally 'class'
        public boolean confirmed = false;
        public String confirmationNumber = "";
        public boolean canceled = false;
        public String cancelDate = "";
        public VoucherCarEndpoint pickup = new VoucherCarEndpoint();
        public VoucherCarEndpoint dropoff = new VoucherCarEndpoint();
        public VoucherCarVendor vendor = new VoucherCarVendor();

        @Override
        public String toString() {
            // Guards pickup, dropoff and vendor against null, printing "null" instead of throwing.
            return "VoucherCar{" +
                    "carClass='" + carClass + '\'' +
                    ", confirmed=" + confirmed +
                    ", confirmationNumber='" + confirmationNumber + '\'' +
                    ", canceled=" + canceled +
                    ", cancelDate='" + cancelDate + '\'' +
                    ", pickup=" + (pickup==null ? "null" : pickup.toString()) +
                    ", dropoff=" + (dropoff==null ? "null" : dropoff.toString()) +
                    ", vendor=" + (vendor==null ? "null" : vendor.toString()) +
                    '}';
        }
    }


    public class VoucherCarEndpoint implements Serializable {
        /**
         * Reads the JSON key "time". toString prints it under that same name.
         */
        @SerializedName(value = "time")
        public String formattedTime = "";
        public String city = "";
        public String state = "";

        @Override
        public String toString() {
            return "VoucherCarEndpoint{" +
                    "time='" + formattedTime + '\'' +
                    ", city='" + city + '\'' +
                    ", state='" + state + '\'' +
                    '}';
        }
    }


    public class VoucherCarVendor implements Serializable {
        public String name = "";
        public String logo = "";
        public String email = "";

        @Override
        public String toString() {
            return "VoucherCarVendor{" +
                    "name='" + name + '\'' +
                    ", logo='" + logo + '\'' +
                    ", email='" + email + '\'' +
                    '}';
        }
    }

    public class VoucherTermsHotel implements Serializable {
        public String cancel = "";
        public String policy = "";
        public int minAge = 0;
        public String additionalFees = "";

        public String allTerms() {
            // The cancel text always comes first, and policy and additionalFees are added on new
            // lines only when non-empty. For example, cancel "A", policy "" and additionalFees "B"
            // give "A\nB".
            return this.cancel + (TextUtils.isEmpty(this.policy) ? "" : "\n"+this.policy) + (TextUtils.isEmpty(this.additionalFees) ? "" : "\n"+this.additionalFees);
        }

        @Override
        public String toString() {
            return "VoucherTermsHotel{" +
                    "cancel='" + cancel + '\'' +
                    ", policy='" + policy + '\'' +
                    ", minAge=" + minAge +
                    ", additionalFees='" + additionalFees + '\'' +
                    '}';
        }
    }


    public class VoucherTermsFlight implements Serializable {
        public String primary = "";
        public String secondary = "";
        public String flightOnly = "";

        public String allTerms() {
            // The primary and secondary texts are always joined by a newline, even when secondary
            // is empty, and flightOnly is added only when non-empty. For example, "P", "" and ""
            // give "P\n".
            return this.primary + "\n" + this.secondary + (TextUtils.isEmpty(this.flightOnly) ? "" : "\n"+this.flightOnly);
        }

        @Override
        public String toString() {
            return "VoucherTermsFlight{" +
                    "primary='" + primary + '\'' +
                    ", secondary='" + secondary + '\'' +
                    ", flightOnly='" + flightOnly+ '\'' +
                    '}';
        }
    }


    public class VoucherTerms implements Serializable {
        public VoucherTermsHotel hotel = new VoucherTermsHotel();
        public VoucherTermsFlight flight = new VoucherTermsFlight();
        public String car = "";
        public String site = "";

        @Override
        public String toString() {
            // Null checks on hotel and flight let this print a voucher whose terms sections are
            // missing without throwing.
            return "VoucherTerms{" +
                    "hotel=" + (hotel==null ? "null" : hotel.toString()) +
                    ", flight=" + (flight==null ? "null" : flight.toString()) +
                    ", car='" + car + '\'' +
                    ", site='" + site + '\'' +
                    '}';
        }
    }
}
