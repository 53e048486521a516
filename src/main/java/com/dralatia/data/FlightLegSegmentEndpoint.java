/*
 * Holds one end of a flight segment as four strings with empty defaults; time is kept as raw text
 * and is not parsed here.
 */
package com.dralatia.data;

import java.io.Serializable;

public class FlightLegSegmentEndpoint implements Serializable {
    public String airport = "";
    public String time = "";
    public String terminal = "";
    public String city = "";

    @Override
    public String toString() {
        return "FlightLegSegmentEndpoint{" +
                "airport='" + airport + '\'' +
                ", time='" + time + '\'' +
                ", terminal='" + terminal + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
