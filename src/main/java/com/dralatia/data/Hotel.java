/*
 * Models a hotel offer parsed from JSON through one shared Gson instance, including its rooms,
 * images and rate, and adds display helpers. fromJSON logs any failure and returns null.
 * hasDetails and hasRoomsAvailable decide whether there is content to show.
 * getGuestRatingAndComment turns the five-point review rating into a labelled ten-point score.
 */
package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Hotel implements Serializable {

    private static Gson gson = new Gson();

    private static String LOG_TAG = "FTTRestAPI";

    public String type = "";
    public String id = "";
    public String name = "";
    public String code = "";
    public String vendor = "";
    public String brand = "";
    public String chain = "";
    public int market = 0;
    public String checkIn = "";
    public String checkOut = "";
    public String inclusiveDetails = "";
    public String snipe = "";
    public String description = "";


    public String url = "";
    public float rating = 0f;
    public int reviewAmount = 0;
    public float reviewRating = 0f;
    public boolean mystery = false;
    public int bookings = 0;

    public String city = "";
    public String state = "";
    public String address1 = "";
    public String marketName = "";
    public String areaName = "";
    public String address2 = "";
    public String postalCode = "";
    public String country = "";
    public String airport = "";
    public float latitude = 0f;
    public float longitude = 0f;

    public ArrayList<Room> rooms = new ArrayList<Room>();
    public ArrayList<Image> images = new ArrayList<Image>();
    public Rate rate = new Rate();

    public static Hotel fromJSON(String jsonString) {
        Hotel hotel = null;
        try {
            hotel = gson.fromJson(jsonString,Hotel.class);
        }
        catch(Exception e) {
            // The whole input text is logged with the exception, and the method then returns null.
            Log.e(LOG_TAG,"error in parsing Hotel json: " + jsonString,e);
        }
        return hotel;
    }

    @Override
    public String toString() {
        // Prints only the description's length, treating null as 0, rather than its text.
        return "Hotel{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", vendor='" + vendor + '\'' +
                ", brand='" + brand + '\'' +
                ", chain='" + chain + '\'' +
                ", checkIn='" + checkIn + '\'' +
                ", checkOut='" + checkOut + '\'' +
                ", inclusiveDetails='" + inclusiveDetails + '\'' +
                ", snipe='" + snipe + '\'' +
                ", description omitted, length = " + (description == null ? 0 : description.length()) +
                ", url='" + url + '\'' +
                ", rating=" + rating +
                ", reviewAmount=" + reviewAmount +
                ", reviewRating=" + reviewRating +
                ", mystery=" + mystery +
                ", bookings=" + bookings +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", airport='" + airport + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", number rooms = " + rooms.size() +
                ", number images = " + images.size() +
                ", rate=" + rate +
                '}';
    }

    /**
     * Returns false only when the description is null or empty and the image list is non-null with
     * at most one entry. An empty description with one image gives false and with two images gives
     * true; a null image list gives true.
     */
    public boolean hasDetails() {

        boolean details = true;

        if (TextUtils.isEmpty(description)) {
            if (images != null && images.size() <= 1) {
                details = false;
            }

        }

        return details;
    }

    /**
     * A null or empty room list means no rooms.
     */
    public boolean hasRoomsAvailable() {

        boolean hasRooms = true;

        if ( (rooms == null) || rooms.isEmpty() ) {
            hasRooms = false;
        }

        return hasRooms;
    }

    /**
     * Doubles the rating and picks a label by threshold: 4.3 becomes "Great 8.6", 3.2 becomes
     * "Fair 6.4", and 5 becomes "Exceptional 10.0". A rating of zero or less returns "".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String getGuestRatingAndComment() {
        // Review rating is out of 5, shown out of 10

        String grComment = "";
        float _reviewRating = reviewRating*2.0f;
        if (_reviewRating > 0.0f) {
            String comment = "Fair";
            if (_reviewRating >= 10.0f) {
                comment = "Exceptional";
            } else if (_reviewRating >= 9.0f) {
                comment = "Excellent";
            } else if (_reviewRating >= 8.0f) {
                comment = "Great";
            } else if (_reviewRating >= 7.0f) {
                comment = "Good";
            }
            grComment = String.format("%s %.1f", comment, _reviewRating);
        }

        return grComment;
    }
}
