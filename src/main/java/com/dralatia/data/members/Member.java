/*
 * Holds a member's profile as editable form fields and moves it between JSON, Java serialization
 * and request parameter maps. The birthdate is kept twice: as the dob string and as a transient
 * Calendar that setDob, readObject and fromJSON rebuild from that string, and the dob getters read
 * that Calendar. Validation is a chain: getValidationErrors calls the registration check, which
 * calls the password check, each appending to one shared ValidationErrorList. toParams extends the
 * map built by toRegistrationParams, and equality comes in an API form and a stricter form.
 */
package com.dralatia.data.members;

import android.text.TextUtils;
import android.util.Log;

import com.dralatia.data.Location;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.booking.Guest;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.helpers.FieldHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Member implements Serializable {
    private static String LOG_TAG = "Member";

    // user-entered/bound form data
    @Expose public String firstName = "";
    @Expose public String middleName = "";
    @Expose public String lastName = "";
    @Expose public String address1 = "";
    @Expose public String address2 = "";
    @Expose public String city = "";
    @Expose public String state = "";
    @Expose public String postal = "";
    @Expose public String country = "";
    @Expose public String email = "";
    @Expose public String gender = "";
    @Expose private String dob = "";
    /**
     * Derived from dob and transient, so neither Java serialization nor Gson carries it; it starts
     * as the current time until a dob is set.
     */
    private transient Calendar dobCalendarDate = new GregorianCalendar();
    /**
     * The JSON key phoneHome maps to this field, matching the parameter name toParams sends.
     */
    @Expose @SerializedName("phoneHome") public String phone = "";
    @Expose public String airport = "";
    public transient Location preferredAirportLocation = new Location();
    @Expose public String currency = "USD";
    public String password = "";

    public Member() {}

    /**
     * Deserialization does not run this class's field initializers, so both transient fields would
     * be null afterwards; they are rebuilt here so that equals, hashCode and the dob getters still
     * have objects to work on.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        dobCalendarDate = CalendarHelper.BIDateStringToCalendar(dob);
        preferredAirportLocation = new Location();
    }

    /**
     * Copies dob with its own clone of the source's calendar, and gets its own Location built
     * from the source's.
     */
    public Member(Member m){
        this.firstName = m.firstName;
        this.middleName = m.middleName;
        this.lastName = m.lastName;
        this.address1 = m.address1;
        this.address2 = m.address2;
        this.city = m.city;
        this.state = m.state;
        this.postal = m.postal;
        this.country = m.country;
        this.email = m.email;
        this.gender = m.gender;
        this.dob = m.dob;
        this.dobCalendarDate = m.dobCalendarDate == null ? null : (Calendar) m.dobCalendarDate.clone();
        this.phone = m.phone;
        this.airport = m.airport;
        this.preferredAirportLocation = new Location(m.preferredAirportLocation);
        this.currency = m.currency;
        this.password = m.password;
    }

    /**
     * Other fields keep their defaults (empty strings, USD currency), and dobCalendarDate stays
     * the current time rather than coming from the empty dob.
     */
    public Member(String fName, String lName, String em, String pass, String airportCode) {
        this.firstName = fName;
        this.lastName = lName;
        this.email = em;
        this.password = pass;
        this.airport = airportCode;
    }

    /**
     * Stricter than equalsForApi: two members that match on every string field still differ if
     * their birth Calendars or airport Locations differ.
     */
    @Override
    public boolean equals(Object obj) {
        boolean response = this.equalsForApi(obj);

        // in addition to the criteria the Api cares about, we care about these other fields
        if (response) {
            Member objM = (Member) obj;
            if (! this.dobCalendarDate.equals(objM.dobCalendarDate)){
                response = false;
            } else if (! this.preferredAirportLocation.equals(objM.preferredAirportLocation)){
                response = false;
            }
        }
        return response;
    }


    /**
     * Compares only the 16 string fields, password included, leaving out the two transient
     * objects, which the serialized form does not carry.
     */
    public boolean equalsForApi(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a Member.
        if (o == null || getClass() != o.getClass()) return false;

        Member member = (Member) o;

        if (!address1.equals(member.address1)) return false;
        if (!address2.equals(member.address2)) return false;
        if (!airport.equals(member.airport)) return false;
        if (!city.equals(member.city)) return false;
        if (!country.equals(member.country)) return false;
        if (!currency.equals(member.currency)) return false;
        if (!dob.equals(member.dob)) return false;
        if (!email.equals(member.email)) return false;
        if (!firstName.equals(member.firstName)) return false;
        if (!gender.equals(member.gender)) return false;
        if (!lastName.equals(member.lastName)) return false;
        if (!middleName.equals(member.middleName)) return false;
        if (!password.equals(member.password)) return false;
        if (!phone.equals(member.phone)) return false;
        if (!state.equals(member.state)) return false;
        if (!postal.equals(member.postal)) return false;

        return true;
    }

    /**
     * Hashes every field that equals compares, including both transient objects, so members equal
     * under equals hash alike; members equal only under equalsForApi may still hash differently.
     */
    @Override
    public int hashCode() {
        int result = firstName.hashCode();
        result = 31 * result + middleName.hashCode();
        result = 31 * result + lastName.hashCode();
        result = 31 * result + address1.hashCode();
        result = 31 * result + address2.hashCode();
        result = 31 * result + city.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + postal.hashCode();
        result = 31 * result + country.hashCode();
        result = 31 * result + email.hashCode();
        result = 31 * result + gender.hashCode();
        result = 31 * result + dob.hashCode();
        result = 31 * result + dobCalendarDate.hashCode();
        result = 31 * result + phone.hashCode();
        result = 31 * result + airport.hashCode();
        result = 31 * result + preferredAirportLocation.hashCode();
        result = 31 * result + currency.hashCode();
        result = 31 * result + password.hashCode();
        return result;
    }

    // json methods

    // given a JSON string, return a Member object
    public static Member fromJSON(String json) {

        // Gson builds the object through the no-arg constructor, so fields absent from the JSON
        // keep their declared defaults.
        Gson gson = new Gson();

        Member member = null;

        try {

            member = gson.fromJson(json, Member.class); // deserializes json into Member
            // The Calendar is transient and so never filled from JSON; it is rebuilt from the dob
            // string. If Gson yields no object, this dereference throws and null is returned.
            member.dobCalendarDate = CalendarHelper.BIDateStringToCalendar(member.dob);

        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Member json: " + json, e);
        }

        return member;
    }


    // convert our member object to JSON
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    // set our dob value, using a date string
    public void setDob(int year, int month, int day) {
        // Months are 1-based, matching getDobMonth: month 3 and day 5 become 03 and 05, while %4d
        // pads the year with spaces rather than zeros.
        String dobStrVal = String.format("%4d-%02d-%02d", year, month, day);
        this.setDob(dobStrVal);
    }

    /**
     * Every dob change goes through here so that the string and the Calendar stay in step.
     */
    public void setDob(String dobStrVal){
        dob = dobStrVal;

        // set our Calendar object
        dobCalendarDate = CalendarHelper.BIDateStringToCalendar(dob);
    }

    public String getDob() {
        return dob;
    }

    /**
     * Returns 0 instead of throwing if the Calendar is missing; the month and day getters have no
     * such guard.
     */
    public int getDobYear() {
        int dobValYear = 0;

        try {
            dobValYear = dobCalendarDate.get(Calendar.YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dobValYear;
    }

    public int getDobMonth() {
        // Calendar months are indexed at 0
        return dobCalendarDate.get(Calendar.MONTH) + 1;
    }

    public int getDobDay() {
        return dobCalendarDate.get(Calendar.DAY_OF_MONTH);
    }

    public String getUIFormattedBirthDate(){
        // formatting is shared with the Guest model
        int m = getDobMonth();
        int d = getDobDay();
        int y = getDobYear();
        // The shared formatter takes month, day and year in that order.
        return Guest.getUIFormattedBirthDate(getDobMonth(), getDobDay(), getDobYear());
    }


    // getValidationErrors returns a list of form field validation errors
    // these errors are displayed in a cross-platform way in the UI
    // we will check all fields here
    public ValidationErrorList getValidationErrors() {
        Log.d(LOG_TAG, "in Member.getValidationErrors");

        ValidationErrorList errors = new ValidationErrorList();

        // **************************
        // Registration errors are included here, with the password optional
        // **************************

        boolean passwordIsOptional = true;
        // Profile edits reuse the registration rules, but with the password optional, so an
        // unchanged empty password adds no error.
        errors = Member.getRegistrationValidationErrors(this, passwordIsOptional, errors);

        // **************************
        // Optional
        // **************************

        if (! this.dob.isEmpty()){
            // Fields below are optional and checked only when filled in, so an empty dob, city or
            // state adds no error.
            if (! CalendarHelper.dateIsInThePast(this.getDobYear(), this.getDobMonth(), this.getDobDay())){
                errors.add("Birthdate cannot be in the future.");
            }
        }

        if (! this.city.isEmpty()) {
            if (! Guest.isBookitValidCity(this.city)) {
                errors.add("City may only contain letters, spaces and hyphens.");
            }
        }

        if (! this.state.isEmpty()){
            if (! Guest.isBookitValidState(this.state)) {
                errors.add("State may only contain letters and spaces.");
            }
        }

        // The postal rule depends on the country, so it runs only when both are present.
        if (! this.country.isEmpty() && ! this.postal.isEmpty()) {
            errors = Guest.getZipCodeValidationError(this.country, this.postal, errors);
        }

        return errors;
    }

    /**
     * Appends to the list passed in and returns that same list, creating one when it is null, so
     * callers can chain several checks into one result.
     */
    public static ValidationErrorList getRegistrationValidationErrors (Member memberObj, boolean passwordIsOptional, ValidationErrorList errors) {
        Log.d(LOG_TAG, "in Member.getRegistrationValidationErrors");

        if (errors == null) {
            errors = new ValidationErrorList();
        }

        // Take in a member object so we can either run it on an ephemeral member, or our active member

        if (memberObj.firstName.isEmpty()){
            errors.add("Please enter a first name.");
        }

        if (memberObj.lastName.isEmpty()) {
            errors.add("Please enter a last name.");
        }

        // An empty email and an invalid email give different messages, and never both at once.
        if (memberObj.email.isEmpty()) {
            errors.add("Please enter your email address.");
        } else {
            if (! FieldHelper.isValidEmailAddress(memberObj.email)){
                errors.add("Please enter a valid email address.");
            }
        }

        // Check Password
        errors = Member.getPasswordValidationErrors(memberObj.password, passwordIsOptional, errors);


        return errors;
    }

    public static ValidationErrorList getPasswordValidationErrors(String password, boolean passwordIsOptional, ValidationErrorList errors){

        Log.d(LOG_TAG, "in Member.getPasswordValidationErrors");

        if (errors == null) {
            errors = new ValidationErrorList();
        }

        // Check Password
        if (password.isEmpty()) {
            // an empty password is only an error when it is required

            if (! passwordIsOptional) {
                errors.add("Please enter a password.");
            }
        } else {
            // Bounds are inclusive: 8 and 20 characters pass. Each rule adds its own message, so
            // "abc" gets both the length error and the missing-number error, while "abc12345"
            // passes every rule.
            if (password.length() < 8 || password.length() > 20 ) {
                errors.add("Password must be between 8 and 20 characters.");
            }

            // String.matches must match the whole string, so each pattern is wrapped in .* to find
            // the character anywhere.
            if (! password.matches(".*[A-Za-z].*")){
                // either lowercase or uppercase letters count
                errors.add("Password must contain at least one letter.");
            }

            if (! password.matches(".*[0-9].*")){
                errors.add("Password must contain at least one number.");
            }
        }

        return errors;
    }


    @Override
    public String toString() {
        // The password is masked and the Location is null-checked, so log output never holds the
        // password and cannot fail on a missing Location.
        return "Member{" +
                "firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + postal + '\'' +
                ", country='" + country + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", dob='" + dob + '\'' +
                ", phone='" + phone + '\'' +
                ", airport='" + airport + '\'' +
                ", currency='" + currency + '\'' +
                ", password='" + "*****" + '\'' +
                ", preferredAirportLocation='" + (preferredAirportLocation == null ? "none" : preferredAirportLocation.toString()) + '}';
    }

    // convert our member object to a HashMap of request params

    public HashMap toRegistrationParams(HashMap params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("firstName", this.firstName);
        params.put("lastName", this.lastName);
        params.put("email", this.email);
        params.put("airport", this.airport);

        // only sent when a password was entered
        if (!this.password.isEmpty()){
            params.put("password", this.password);
        }

        return params;
    }

    public HashMap toParams(HashMap params) {
        if (params == null) {
            params = new HashMap();
        }

        // Copy registration params
        params = this.toRegistrationParams(params);

        // Additional params from the Member object
        params.put("middlename", this.middleName);
        params.put("address1", this.address1);

        // TextUtils.isEmpty also treats null as empty, so a missing second address line is left
        // out instead of sent as an empty value, while the other fields are sent even when empty.
        if (!TextUtils.isEmpty(this.address2)) {
            params.put("address2", this.address2);
        }
        params.put("city", this.city);
        params.put("state", this.state);
        params.put("postal", this.postal);
        params.put("country", this.country);
        params.put("gender", this.gender);
        params.put("dob", this.dob);
        params.put("phoneHome", this.phone);
        params.put("currency", this.currency);


        return params;
    }
}
