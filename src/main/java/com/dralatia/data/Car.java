/*
 * Models a rental car offer and parses JSON through one shared Gson instance. Both parsers catch
 * every exception, log it with the input text, and return null instead of throwing.
 */
package com.dralatia.data;

import android.util.Log;

import com.dralatia.data.appResultData.AppCar;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Car implements Serializable {
    private static final String LOG_TAG = "FTTRestAPI";

    private static Gson gson = new Gson();
    public String id = "";
    public String promotion = "";
    public int passengers = 0;
    /**
     * The JSON key "class" maps here because class is a reserved word in Java.
     */
    @SerializedName("class")
    public String carClass = "";
    public String make = "";
    public String vendor = "";
    public String vendorLogo = "";

    /**
     * Returns null when parsing throws, and also when Gson yields null for empty input.
     */
    public static Car fromJSON(String jsonString) {
        Car car = null;
        try {
            car = gson.fromJson(jsonString, Car.class);
        }
        catch(Exception e) {
            Log.e(LOG_TAG,"error in parsing Car json: " + jsonString,e);
        }
        return car;
    }
    /**
     * Parses the array as AppCar objects, not Car. The result of Arrays.asList is a fixed-size
     * view of the array, so add and remove throw. A JSON null gives a null array, asList then
     * throws, and the catch returns null.
     */
    public static List<AppCar> fromJSONList(String jsonString) {
        List<AppCar> carList = null;
        try {
            AppCar[] aCars = gson.fromJson(jsonString, AppCar[].class);
            carList = Arrays.asList(aCars);
        }
        catch(Exception e) {
            Log.e(LOG_TAG,"error in parsing Car json: " + jsonString,e);
        }
        return carList;
    }

    @Override
    public String toString() {
        return "Car{" +
                "id='" + id + '\'' +
                ", promotion='" + promotion + '\'' +
                ", passengers=" + passengers +
                ", carClass='" + carClass + '\'' +
                ", make='" + make + '\'' +
                ", vendor='" + vendor + '\'' +
                ", vendorLogo='" + vendorLogo + '\'' +
                '}';
    }
}
