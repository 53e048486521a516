/*
 * Holds one hotel from the search results together with every room the results offer for it, keyed
 * by room id in insertion order. AppResultData creates it for the first result naming the hotel
 * and then calls addRoom for each result, which keeps a running record of the cheapest room.
 * refresh later overwrites the descriptive fields from a detail lookup and leaves the rooms and
 * low price untouched.
 */
package com.dralatia.data.appResultData;

import com.dralatia.data.Hotel;
import com.dralatia.data.Rate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

// each search result carries 1 room with 1 rate; further rooms are added to the hotel

public class AppHotel extends Hotel
{

    private HashMap<String, AppRoom> roomList = new LinkedHashMap<String, AppRoom>();

    // figure out lowPriceId by keeping a running low-price when new rooms are added
    private String lowPriceRoomId = "";
    private float lowPrice = Float.MAX_VALUE;

    public String resultId;

    // Priority defaults to 999.
    public int priority = 999;

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public HashMap<String, AppRoom> getRoomList()
    {
        return roomList;
    }

    public ArrayList<AppRoom> getRoomListAsArray()
    {
        // Copies the values into a new list in insertion order, so callers can reorder it without
        // touching roomList.
        return new ArrayList(roomList.values());
    }

    public AppRoom getLowPriceRoom()
    {
        // Returns null while no room has been added, because lowPriceRoomId is still empty.
        return roomList.get(lowPriceRoomId);
    }

    public AppHotel()
    {
        super();
    }

    /**
     * resultId records the result that first added the hotel. The rooms field is shared with the
     * source hotel, while roomList stays empty until addRoom is called.
     */
    public AppHotel(String resultId, Hotel hotelList)
    {
        copyHotelDetails(hotelList);
        this.rooms = hotelList.rooms;
        this.resultId = resultId;
    }


    public void refresh(Hotel hotelDetails)
    {
        copyHotelDetails(hotelDetails);
    }


    // copies field references only, no deep copy
    private void copyHotelDetails(Hotel hotelList)
    {
        this.id = hotelList.id;

        this.type = hotelList.type;
        this.id = hotelList.id;
        this.name = hotelList.name;
        this.code = hotelList.code;
        this.vendor = hotelList.vendor;
        this.brand = hotelList.brand;
        this.chain = hotelList.chain;
        this.market = hotelList.market;
        this.checkIn = hotelList.checkIn;
        this.checkOut = hotelList.checkOut;
        this.inclusiveDetails = hotelList.inclusiveDetails;
        this.snipe = hotelList.snipe;
        this.description = hotelList.description;
        this.url = hotelList.url;
        this.rating = hotelList.rating;
        this.reviewAmount = hotelList.reviewAmount;
        this.reviewRating = hotelList.reviewRating;
        this.mystery = hotelList.mystery;
        this.bookings = hotelList.bookings;
        this.city = hotelList.city;
        this.state = hotelList.state;
        this.address1 = hotelList.address1;
        this.marketName = hotelList.marketName;
        this.areaName = hotelList.areaName;
        this.address2 = hotelList.address2;
        this.postalCode = hotelList.postalCode;
        this.country = hotelList.country;
        this.airport = hotelList.airport;
        this.latitude = hotelList.latitude;
        this.longitude = hotelList.longitude;

        this.images = hotelList.images;
    }


    public void addRoom(AppRoom newRoom, Rate newRoomRate)
    {
        // A room whose id is already stored replaces the earlier entry.
        roomList.put(newRoom.id, newRoom);

        if (lowPriceRoomId.isEmpty())
        {
            // this is the first room/rate
            setNewLowPrice(newRoom, newRoomRate);
        }
        else
        {
            // there may be other room/rates, so compare this price to the already stored low price
            if (newRoomRate.resultsTotal.USD < lowPrice)
            {
                // The comparison is strict, so the earlier room wins a tie. For example, rates of
                // 120, 95 and 95 leave the second room as the low-price room.
                setNewLowPrice(newRoom, newRoomRate);
            }

        }
    }


    private void setNewLowPrice(AppRoom newRoom, Rate newRoomRate)
    {
        lowPriceRoomId = newRoom.id;
        lowPrice = newRoomRate.resultsTotal.USD;
    }

}
