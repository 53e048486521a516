/*
 * Holds an image URL and caption and builds one through a shared Gson instance from a JSON string,
 * an org.json object, or the first entry of an org.json array. None of these methods catch
 * exceptions, so parse errors reach the caller.
 */
package com.dralatia.data;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Image implements Serializable {
    private static Gson gson = new Gson();

    public String url = "";
    public String caption = "";

    public static Image fromJSON(String jsonString) {
        return gson.fromJson(jsonString,Image.class);
    }
    public static Image fromJSON(JSONObject obj) {
        // Converts the object back to text and parses it like any other JSON string.
        return fromJSON(obj.toString());
    }
    public static Image fromJSON(JSONArray arr) {
        // Only the first element is kept; an empty array throws ArrayIndexOutOfBoundsException.
        return gson.fromJson(arr.toString(), Image[].class)[0];
    }

}
