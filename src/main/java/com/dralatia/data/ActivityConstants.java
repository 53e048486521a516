/*
 * Shared defaults and limits for the booking forms: an initial guest birthdate, default car pickup
 * and dropoff times, the allowed driver age range, room counts, per-room adult and child counts,
 * and a key string for marking the lead guest.
 */
package com.dralatia.data;

import java.text.SimpleDateFormat;

public class ActivityConstants {

    public static final int GUEST_INITIAL_BIRTHDATE_YEAR = 1993;
    public static final int GUEST_INITIAL_BIRTHDATE_MONTH = 1;
    public static final int GUEST_INITIAL_BIRTHDATE_DAY = 1;

    public static final SimpleDateFormat CAR_TIME_FORMAT = new SimpleDateFormat("h:mm a");


    public static final int MIN_DRIVER_AGE = 21;
    public static final int MAX_DRIVER_AGE = 99;


    /**
     * "12:00 PM" fits the "h:mm a" pattern of CAR_TIME_FORMAT, so these defaults can be parsed and
     * formatted with it.
     */
    public static final String INITIAL_CAR_PICKUP_TIME = "12:00 PM";
    public static final String INITIAL_CAR_DROPOFF_TIME = "12:00 PM";

    public static final int MIN_NUMBER_ROOMS = 1;
    public static final int MAX_NUMBER_ROOMS = 3;
    public static final int MIN_NUMBER_ADULTS_PER_ROOM = 1;
    public static final int MAX_NUMBER_ADULTS_PER_ROOM = 12;
    public static final int MIN_NUMBER_CHILDREN_PER_ROOM = 0;
    public static final int MAX_NUMBER_CHILDREN_PER_ROOM = 6;
    public static final String IS_LEAD_GUEST = "isLead";

}
