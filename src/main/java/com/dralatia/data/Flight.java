/*
 * Parses a flight offer from JSON into legs of segments, a rate and a list of baggage fees. The
 * baggageFees key may hold a single object or an array, so fromJSON parses the text a second time
 * as a tree and fills feeArrayList itself. Failures are logged. The result is null if the first
 * parse failed, or a Flight with only partly filled fees if the fee step failed.
 */
package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Flight implements Serializable {

    /**
     * serializeNulls affects only output; parsing behaves the same as with a plain Gson.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    private static String LOG_TAG = "FTTRestAPI";

    public String type = "";
    public String id = "";
    public boolean lcc = false;
    public boolean overnight = false;
    public boolean restricted = false;

    /**
     * The JSON key "class" maps here because class is a reserved word in Java.
     */
    @SerializedName("class")
    public String flightClass = "";

    public String carrier = "";
    public int seats = 0;
    public List<FlightLeg> legs = new ArrayList<FlightLeg>();
    public FlightRate rate = new FlightRate();
    public float priceOffset = 0f;
    /**
     * The JSON key is baggageFees rather than this field's name, so the first Gson pass leaves the
     * list at its empty default and only the fee step below fills it.
     */
    public List<BaggageFee> feeArrayList = new ArrayList<BaggageFee>();

    public static Flight fromJSON(String jsonString) {
        Flight flight = null;
        try {
            flight = (Flight) gson.fromJson(jsonString,Flight.class);

            //Since baggageFees can be either jsonObject or jsonArray, need to parse for that
            JsonParser jp = new JsonParser();
            JsonElement rootElement = jp.parse(jsonString);
            // get returns null when the key is absent. A root that is not an object makes
            // getAsJsonObject throw, which the catch handles.
            JsonElement feesElement = rootElement.getAsJsonObject().get("baggageFees");


            if (feesElement != null) {
                // A lone fee object is appended, giving a one-element list.
                if (feesElement.isJsonObject()) {
                    BaggageFee bf = new Gson().fromJson(feesElement, BaggageFee.class);
                    flight.feeArrayList.add(bf);
                } else if (feesElement.isJsonArray()) {
                    // The TypeToken keeps the generic element type so each entry becomes a
                    // BaggageFee; the parsed list replaces the default. A JSON null value matches
                    // neither branch and leaves the list empty.
                    Type listType = new TypeToken<ArrayList<BaggageFee>>() {}.getType();
                    flight.feeArrayList = new Gson().fromJson(feesElement.toString(), listType);
                }
            }

        }
        catch(Exception e) {
            Log.e(LOG_TAG,"error in parsing Flight json: " + jsonString,e);
        }
        return flight;
    }

    @Override
    public String toString() {
        return "Flight{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", lcc=" + lcc +
                ", overnight=" + overnight +
                ", flightClass='" + flightClass + '\'' +
                ", carrier='" + carrier + '\'' +
                ", seats=" + seats +
                ", legs=" + legs.toString() +
                ", rate=" + rate.toString() +
                ", priceOffset=" + priceOffset +
                ", restricted=" + restricted +
                ", baggageFees=" + feeArrayList.toString() +
                '}';
    }

    /**
     * One leg of the trip: stop counts and its segments in order.
     */
    public class FlightLeg implements Serializable {
        public String id = "";
        public int stops = 0;
        public int throughStops = 0;
        public List<FlightLegSegment> segments = new ArrayList<FlightLegSegment>();

        @Override
        public String toString() {
            return "FlightLeg{" +
                    "id='" + id + '\'' +
                    ", stops=" + stops +
                    ", throughStops=" + throughStops +
                    ", segments=" + segments.toString() +
                    '}';
        }
    }
    /**
     * Price parts as sent in the JSON; total is read as given, not computed from base, taxes and
     * fees.
     */
    public class FlightRate implements Serializable {
        public float base = 0f;
        public float taxes = 0f;
        public float fees = 0f;
        public float total = 0f;

        @Override
        public String toString() {
            return "FlightRate{" +
                    "base =" + base +
                    ", taxes=" + taxes +
                    ", fees=" + fees +
                    ", total=" + total +
                    '}';
        }
    }
}
