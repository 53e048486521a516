/*
 * Holds one traveller's booking details as mutable public fields, built by the adult, lead or
 * child factory methods or parsed from JSON with Gson. getValidationErrors collects user-facing
 * messages into a ValidationErrorList, picking its checks from the isBillingAddress,
 * doesRequireGender and doesRequireBirthdate flags and from the lead marker; the phone, address,
 * city, state, email and postal rules run only for a lead guest. toParams then flattens the fields
 * into "guests[i][field]" form parameters, so several guests can fill one map when each gets its
 * own index. The lead marker is the string "isLead" in lead, written by setLeadGuest and read by
 * isLeadGuest.
 */
package com.dralatia.data.booking;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.dralatia.data.SearchFlightChild;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.members.Member;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.helpers.FieldHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Guest implements Serializable {

    /**
     * Shared parser used by fromJSON.
     */
    private static Gson gson = new Gson();
    private static String LOG_TAG = "FTTRestAPI";
    /**
     * The four patterns are anchored and need at least one character, so an empty string fails
     * each of them; letter checks are case-insensitive.
     */
    private static Pattern bookitValidCity = Pattern.compile("^[a-z\\- ]+$", Pattern.CASE_INSENSITIVE);
    private static Pattern bookitValidState = Pattern.compile("^[a-z ]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Five digits, optionally followed by four more: "12345" and "123456789" match, while
     * "12345-6789" and "1234" do not.
     */
    private static Pattern bookitValidUSZipcode = Pattern.compile("^\\d{5}(\\d{4})?$");
    private static Pattern bookitValidNonUSPostalCode = Pattern.compile("^[a-z0-9 ]+$", Pattern.CASE_INSENSITIVE);

    /**
     * Month, day and year, zero padded: 3, 7, 1990 gives "03/07/1990".
     */
    private static String dateFormat = "%02d/%02d/%04d";

    public String firstName = "";
    public String lastName = "";
    public String middleName = "";
    /**
     * Zero means unset; birthDateIsSet needs all three above zero, while dateOfBirthIsMissing
     * needs all three at zero, so a partly filled date is neither and is judged by
     * CalendarHelper.dateIsValid.
     */
    public int dobMonth = 0;
    public int dobDay = 0;
    public int dobYear = 0;
    public String gender = "";
    /**
     * "isLead" for the lead guest, otherwise empty; compared as an exact string by isLeadGuest.
     */
    public String lead = "";

    //Address
    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String postal = "";
    public String email = "";
    public String phone = "";
    public boolean isChild = false;
    public int lap = 0;
    public boolean isBillingAddress = false;
    public boolean doesRequireGender = false;
    public boolean doesRequireBirthdate = false;
    public int age = 0;

    /**
     * Leaves every field at its declared default, and Gson uses this constructor, so keys absent
     * from the JSON keep those defaults.
     */
    public Guest() { /* empty no-arg constructor */ }

    /**
     * doesRequireGender and age are not taken here and stay false and 0.
     */
    public Guest(String firstName, String lastName, String middleName, int dobMonth, int dobDay, int dobYear, String gender, String lead, String address1, String address2, String city, String state, String country, String postal, String email, String phone, boolean isChild, int lap, boolean isBillingAddress, boolean requiresBirthdate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.dobMonth = dobMonth;
        this.dobDay = dobDay;
        this.dobYear = dobYear;
        this.gender = gender;
        this.lead = lead;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postal = postal;
        this.email = email;
        this.phone = phone;
        this.isChild = isChild;
        this.lap = lap;
        this.isBillingAddress = isBillingAddress;
        this.doesRequireBirthdate = requiresBirthdate;
    }

    /**
     * Birth date and address fields keep their defaults, so the birth date counts as missing until
     * set.
     */
    public Guest(String firstName, String lastName, String middleName, String gender, boolean isChild, int lap, boolean isBillingAddress, boolean requiresBirthdate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.gender = gender;
        this.isChild = isChild;
        this.lap = lap;
        this.isBillingAddress = isBillingAddress;
        this.doesRequireBirthdate = requiresBirthdate;
    }

    /**
     * Only the two requirement flags are set; lead stays empty, so the result is not a lead guest.
     */
    public static Guest getNewAdultGuest(boolean requireBrithdate, boolean requiresGender) {
        Guest guest = new Guest();
        guest.doesRequireBirthdate = requireBrithdate;
        guest.doesRequireGender = requiresGender;
        return guest;
    }

    /**
     * Always marked as lead, even when mem is null and no fields are copied. country is never
     * copied from the member, so it stays empty and the postal check later applies the non-US rule
     * unless it is set.
     */
    public static Guest getNewLeadGuest(Member mem, boolean requireBrithdate, boolean requiresGender) {
        Guest leadGuest = getNewAdultGuest(requireBrithdate, requiresGender);
        if (mem != null) {
            leadGuest.firstName = mem.firstName;
            leadGuest.middleName = mem.middleName;
            leadGuest.lastName = mem.lastName;
            leadGuest.email = mem.email;
            leadGuest.phone = mem.phone;
            leadGuest.gender = mem.gender;
            leadGuest.city = mem.city;
            leadGuest.state = mem.state;
            leadGuest.postal = mem.postal;
            leadGuest.address1 = mem.address1;
            leadGuest.address2 = mem.address2;
            leadGuest.dobMonth = mem.getDobMonth();
            leadGuest.dobYear = mem.getDobYear();
            leadGuest.dobDay = mem.getDobDay();
        }
        leadGuest.setLeadGuest(true);
        return leadGuest;
    }

    /**
     * Age and lap are copied when flightChild is non-null.
     * Otherwise both stay 0.
     */
    public static Guest getNewChildGuest(boolean requireBrithdate, boolean requiresGender, SearchFlightChild flightChild) {
        Guest kidGuest = getNewAdultGuest(requireBrithdate, requiresGender);
        kidGuest.isChild = true;
        if (flightChild != null) {
            kidGuest.age = flightChild.age;
            kidGuest.lap = flightChild.lap;
        }
        return kidGuest;
    }

    /**
     * A date such as month 2, day 0, year 1990 counts as not set.
     */
    public boolean birthDateIsSet() {
        boolean result = false;
        if (dobMonth > 0 && dobDay > 0 && dobYear > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Returns an empty string rather than a partial date when any part is missing.
     */
    public String getFormattedBirthDate() {
        String result = "";

        if (birthDateIsSet()) {
            result = Guest.getUIFormattedBirthDate(dobMonth, dobDay, dobYear);
        }
        return result;
    }

    public static String getUIFormattedBirthDate(int month, int day, int year) {
        return String.format(dateFormat, month, day, year);
    }

    /**
     * Returns null when parsing throws, after logging the raw JSON, so callers must handle a null
     * guest.
     */
    public static Guest fromJSON(String json) {
        Guest guest = null;

        try {
            guest = gson.fromJson(json, Guest.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Guest json: " + json, e);
        }
        return guest;
    }

    /**
     * Verifies that all of the required data is present for this guest.
     *
     * @return an empty {@link ValidationErrorList} if no issues, or a populated
     * ValidationErrorList with the full list of validation errors
     */
    public ValidationErrorList getValidationErrors() {
        Log.d(LOG_TAG, "in Guest.getValidationErrors");

        // Every failed check appends its own message, so one call can report several problems at
        // once.
        ValidationErrorList errors = new ValidationErrorList();

        // first name cannot be empty except for the billing address
        if (!isBillingAddress) {
            // Names are checked only for guests that are not billing-only entries.
            if (firstName.isEmpty()) {
                errors.add("Please enter a First Name.");
            }
            if (lastName.isEmpty()) {
                errors.add("Please enter a Last Name.");
            }
        }
        // if gender is not filled in and it is required, then validation fails
        if (doesRequireGender && gender.isEmpty()) {
            errors.add("Please select gender.");
        }

        // date of birth cannot be missing and must be valid
        if (doesRequireBirthdate) {
            // Missing and invalid dates share one message; only a complete, valid date reaches the
            // future-date check.
            if (dateOfBirthIsMissing() || !dateOfBirthIsValid()) {
                errors.add("Please select birthdate.");
            } else if (!dateOfbirthIsPast()) {
                errors.add("Birthdate cannot be in the future.");
            }
        }

        // some of the fields are only required for a lead passenger
        if (isLeadGuest()) {
            // Spliced into messages: "Please enter a phone number." for a guest, "Please enter
            // billing phone number." for the billing entry.
            String forStr = " a ";
            if (isBillingAddress) {
                forStr = " billing ";
            }

            // On a failed match the phone field is rewritten to its digits only, for example
            // "abc-555" becomes "555", and the error is still added, so this check changes state
            // and a later call sees the stripped value.
            if (!Patterns.PHONE.matcher(phone).matches()) {
                phone = phone.replaceAll("\\D", "");
                errors.add(String.format("Please enter%sphone number.", forStr));
            }

            if (address1.isEmpty()) {
                errors.add((String.format("Please enter%sstreet address.", forStr)));
            }

            // Empty and malformed cities are tested in turn, so at most one city message is added;
            // the same holds for state.
            if (city.isEmpty()) {
                errors.add((String.format("Please enter%scity.", forStr)));
            } else if (!isBookitValidCity(city)) {
                errors.add("City may contain only letters, spaces and hyphens.");
            }

            if (state.isEmpty()) {
                errors.add((String.format("Please enter%sstate.", forStr)));
            } else if (!isBookitValidState(state)) {
                errors.add("State may only contain letters and spaces.");
            }

            // A billing-only entry is not asked for an email.
            if (!isBillingAddress && !FieldHelper.isValidEmailAddress(email)) {
                errors.add("Please enter a valid email address.");
            }

            // The postal rule depends on country and adds to the same list.
            errors = getZipCodeValidationError(country, postal, errors);
        }
        return errors;
    }

    /**
     * Creates a list when none is passed and returns it. Any case of "US" selects the ZIP rule:
     * "12345-6789" fails there, while country "CA" with "K1A 0B1" passes the non-US rule.
     */
    public static ValidationErrorList getZipCodeValidationError(String country, String postal, ValidationErrorList errors) {
        if (errors == null) {
            errors = new ValidationErrorList();
        }

        if (country.equalsIgnoreCase("US")) {
            if (!isBookitValidUSZipCode(postal)) {
                errors.add("ZIP code in US must consist of either 5 or 9 digits, numbers only.");
            }
        } else {
            if (!Guest.isBookitValidNonUSPostalCode(postal)) {
                errors.add("Postal code may contain only letters, numbers and spaces.");
            }
        }
        return  errors;
    }

    public static boolean isBookitValidCity(String city) {
        Matcher matcher = bookitValidCity.matcher(city);
        return matcher.matches();
    }

    public static boolean isBookitValidState(String state) {
        Matcher matcher = bookitValidState.matcher(state);
        return matcher.matches();
    }

    public static boolean isBookitValidUSZipCode(String zipCode) {
        Matcher matcher = bookitValidUSZipcode.matcher(zipCode);
        return matcher.matches();
    }

    public static boolean isBookitValidNonUSPostalCode(String postalCode) {
        Matcher matcher = bookitValidNonUSPostalCode.matcher(postalCode);
        return matcher.matches();
    }

    /**
     * false clears the marker to an empty string.
     */
    public void setLeadGuest(boolean isLeadGuest) {
        final String LEAD = "isLead";
        if (isLeadGuest) {
            lead = LEAD;
        } else {
            lead = "";
        }
    }

    /**
     * True only when all three parts are zero.
     */
    private boolean dateOfBirthIsMissing() {
        return dobDay == 0 && dobMonth == 0 && dobYear == 0;
    }

    /**
     * CalendarHelper takes year, month, day in that order, unlike the month, day, year order used
     * for display.
     */
    private boolean dateOfBirthIsValid() {
        return CalendarHelper.dateIsValid(dobYear, dobMonth, dobDay);
    }

    private boolean dateOfbirthIsPast() {
        return CalendarHelper.dateIsInThePast(dobYear, dobMonth, dobDay);
    }

    public boolean isLeadGuest() {
        final String LEAD_GUEST = "isLead";
        return lead.equals(LEAD_GUEST);
    }

    @Override
    public String toString() {
        return "Guest{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", dobMonth=" + dobMonth +
                ", dobDay=" + dobDay +
                ", dobYear=" + dobYear +
                ", gender='" + gender + '\'' +
                ", lead='" + lead + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", postal='" + postal + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", isBilling=" + isBillingAddress +
                ", isChild=" + isChild +
                ", lap=" + lap +
                '}';
    }

    /**
     * Creates a map when params is null and returns it. Keys embed the index, so i = 0 gives
     * "guests[0][firstname]"; month and day are zero padded ("03") but the year is space padded,
     * so 0 gives "   0".
     */
    public HashMap toParams(int i, HashMap params) {
        if (params == null) {
            params = new HashMap();
        }

        params.put("guests[" + i + "][dobYear]", String.format("%4d", dobYear));
        params.put("guests[" + i + "][dobMonth]", String.format("%02d", dobMonth));
        params.put("guests[" + i + "][dobDay]", String.format("%02d", dobDay));
        params.put("guests[" + i + "][firstname]", firstName);
        params.put("guests[" + i + "][lastname]", lastName);
        params.put("guests[" + i + "][middlename]", middleName);
        params.put("guests[" + i + "][gender]", gender);
        params.put("guests[" + i + "][address1]", address1);
        // address2 is left out when empty, and billingOnly is sent as "true" only for a billing
        // entry and omitted otherwise.
        if (!TextUtils.isEmpty(address2)) {
            params.put("guests[" + i + "][address2]", address2);
        }
        params.put("guests[" + i + "][city]", city);
        params.put("guests[" + i + "][state]", state);
        params.put("guests[" + i + "][postal]", postal);
        params.put("guests[" + i + "][country]", country);
        params.put("guests[" + i + "][phone]", phone);
        params.put("guests[" + i + "][email]", email);
        params.put("guests[" + i + "][lead]", lead);
        // Booleans go out as "1"/"0" here, unlike billingOnly.
        params.put("guests[" + i + "][isChild]", isChild ? "1" : "0");
        params.put("guests[" + i + "][lap]", String.valueOf(lap));
        if (isBillingAddress) {
            params.put("guests[" + i + "][billingOnly]", String.valueOf(isBillingAddress));
        }
        return params;
    }

}
