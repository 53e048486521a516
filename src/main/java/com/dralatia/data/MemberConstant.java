/*
 * Collects shared string constants used as the name and keys for stored member data, such as
 * member and session ids, profile, email, slider bounds and saved searches. Writers and readers
 * must use the same constant.
 */
package com.dralatia.data;

@SuppressWarnings("unused")
public class MemberConstant {
    public static final String MEMBERS_SETTINGS = "members_settings";
    public static final String SLIDER_MIN = "minValue";
    public static final String SLIDER_MAX = "maxValue";
    public static final String HAS_BOOKED_TRIP = "hasBookedTrip";

    public static final String SEARCH_SAVE = "searchSave";

    public static final String FROM_LOCATION_PREFILLED = "fromLocationPrefilled";
    public static final String LAST_KNOWN_GPS_LOCATION = "lastKnownGpsLocation";
    public static final String MEMBERS_SETTINGS_PREFERRED_AIRPORT = "preferredAirportLocation";
    public static final String MEMBERS_SETTINGS_ID = "memberId";
    public static final String MEMBERS_SETTINGS_SESSION_ID = "sessionId";
    public static final String MEMBERS_SETTINGS_PROFILE = "profile";
    public static final String MEMBERS_SETTINGS_EMAIL = "email";
    public static final String MEMBERS_ALERT_COUNT = "members_alert_count";
}
