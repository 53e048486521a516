/*
 * Describes one flight segment: its carrier, flight number, equipment, departure and arrival
 * endpoints, duration in minutes and distance. Gson fills it as part of a Flight's legs. Callers
 * read the two private name fields only through getOperatorName, which picks between them.
 */
package com.dralatia.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlightLegSegment implements Serializable {
    public String airline = "";
    private String airlineName = "";
    public String airlineLogo = "";
    private String operatorName = "";

    public int number = 0;
    public String thruStopInfo = "";
    public String equipment = "";

    public FlightLegSegmentEndpoint departure = new FlightLegSegmentEndpoint();
    public FlightLegSegmentEndpoint arrival = new FlightLegSegmentEndpoint();

    /**
     * The JSON key "time" holds the segment duration in minutes.
     */
    @SerializedName("time")
    public int timeInMinutes = 0;
    public int miles = 0;

    /**
     * TextUtils.isEmpty treats null and "" alike. A segment with no operator name therefore shows
     * the airline name, and one with both names shows the operator.
     */
    public String getOperatorName() {
        return (TextUtils.isEmpty(operatorName) ? airlineName : operatorName);
    }

    @Override
    public String toString() {
        return "FlightLegSegment{" +
                "airline='" + airline + '\'' +
                ", airlineName='" + airlineName + '\'' +
                ", airlineLogo='" + airlineLogo + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", number=" + number +
                ", thruStopInfo='" + thruStopInfo + '\'' +
                ", equipment='" + equipment + '\'' +
                ", departure=" + departure.toString() +
                ", arrival=" + arrival.toString() +
                ", timeInMinutes=" + timeInMinutes +
                ", miles=" + miles +
                '}';
    }
}
