/*
 * Gson-mapped room option with name, guest count, images and messaging texts; fromJSON returns
 * null and logs the input when parsing fails, and toString reports the description's length
 * instead of its text.
 */
package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class Room implements Serializable {
    private static String LOG_TAG = "FTTRestAPI";

    public String id ="";
    public String code ="";
    public String name ="";
    /**
     * Stays at one paying guest when the JSON omits the key, since Gson keeps field initializers
     * through the no-arg constructor.
     */
    public int payingGuests = 1;
    public String description ="";
    public boolean onRequest = false;
    public List<Image> images;
    public String roomQuantityMessaging ="";
    public String timeSensitiveMessaging ="";

    /**
     * One Gson instance shared by all calls.
     */
    private static Gson gson = new Gson();

    public static Room fromJSON(String jsonString) {
        Room room;
        try {
            room = gson.fromJson(jsonString, Room.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Room json: " + jsonString, e);
            room = null;
        }
        return room;
    }

    public String toString() {
        return "Room{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", description omitted, length = " + description.length()  +
                ", onRequest="  + onRequest +
                ", payingGuests=" + payingGuests +
                ", roomQuantityMessaging='" + roomQuantityMessaging + '\'' +
                ", timeSensitiveMessaging='" + timeSensitiveMessaging + '\'' +
                '}';
    }
}
