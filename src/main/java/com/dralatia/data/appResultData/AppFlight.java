/*
 * Wraps a Flight with the id of the search result that produced it, so AppResultData can later
 * look up that result's rate.
 */
package com.dralatia.data.appResultData;

import com.dralatia.data.Flight;

import java.util.ArrayList;

public class AppFlight extends Flight
{

    private static String LOG_TAG = "FTTRestAPI";

    public String resultId = "";

    public AppFlight()
    {

    }

    public AppFlight(String resultId, Flight flightList)
    {
        this.resultId = resultId;

        this.type = new String(flightList.type);
        this.id = flightList.id;
        this.lcc = flightList.lcc;
        this.overnight = flightList.overnight;
        this.flightClass = new String(flightList.flightClass);
        this.carrier = new String(flightList.carrier);
        this.seats = flightList.seats;

        // legs and feeArrayList get their own lists holding the same elements, so adding to or
        // removing from the source lists leaves this flight unchanged; a null source list throws
        // NullPointerException.
        this.legs = new ArrayList<>(flightList.legs);

        this.rate = flightList.rate;
        this.priceOffset = flightList.priceOffset;
        this.feeArrayList = new ArrayList<>(flightList.feeArrayList);
        this.restricted = flightList.restricted;

    }

    @Override
    public String toString()
    {
        final String str = " resultId = " + resultId + ", " + super.toString();
        return str;
    }

}
