/*
 * Keeps the current search results in one lazily created shared instance, turning each Result into
 * app-side hotels with rooms, flights, cars and rates. refresh resets state through initialize and
 * then walks the results in order, linking every stored object back to its result id so that rates
 * can be found from a hotel room or a flight. With clearOldData false, hotels and rates accumulate
 * across calls, while flights, cars, pagination, search, metrics and the filter start over each
 * time. Lookups read the maps that refresh fills, and updateHotelWithDetails later overwrites a
 * stored hotel's descriptive fields.
 */
package com.dralatia.data.appResultData;

import android.text.TextUtils;
import android.util.Log;

import com.dralatia.data.Car;
import com.dralatia.data.Flight;
import com.dralatia.data.Hotel;
import com.dralatia.data.Pagination;
import com.dralatia.data.Rate;
import com.dralatia.data.Result;
import com.dralatia.data.Search;
import com.dralatia.data.SearchMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppResultData
{
    private static final String LOG_TAG = "FTTRestAPI";

    /**
     * Created on the first getInstance call and returned by every later one. initialize replaces
     * its maps rather than emptying them.
     */
    private static AppResultData instance = null;

    /**
     * Hotels, flights and cars are keyed by their own ids in insertion order, while rateList is a
     * HashMap keyed by result id.
     */
    private LinkedHashMap<String, AppHotel> hotelList;
    private LinkedHashMap<String, AppFlight> flightList;
    private LinkedHashMap<String, AppCar> carList;
    private Map<String, AppRate> rateList;
    private SearchMetrics searchMetrics;

    private Search search;

    // Optional filter
    private String filterText;

    private Pagination pagination;

    public static AppResultData getInstance()
    {
        if (instance == null)
        {
            instance = new AppResultData();
        }
        return instance;
    }

    private AppResultData()
    {
        initialize();
    }

    public ArrayList<AppFlight> getFightList()
    {
        return new ArrayList<AppFlight>(flightList.values());
    }

    public ArrayList<AppCar> getCarList()
    {
        return new ArrayList<AppCar>(carList.values());
    }

    public AppHotel getHotelById(String hotelId)
    {
        // Returns null when hotelId is not stored.
        return (hotelList.containsKey(hotelId)) ? hotelList.get(hotelId) : null;
    }

    public AppHotel getHotelByResultId(String resultId)
    {
        AppHotel ourHotel = null;
        for (Map.Entry<String, AppHotel> entry : hotelList.entrySet())
        {
            // When only one hotel is stored, it is returned whatever resultId is given. Otherwise
            // the first hotel whose creating result matches is returned, and if none matches, null
            // is returned and logged. The flight and car lookups below follow the same rule.
            if (hotelList.size() == 1 || entry.getValue().resultId.equals(resultId))
            {
                ourHotel = entry.getValue();
                break;
            }
        }
        if (ourHotel == null)
        {
            Log.w(LOG_TAG, "could not find hotel for resultId = " + resultId);
        }
        return ourHotel;
    }

    public AppFlight getFlightByResultId(String resultId)
    {
        AppFlight ourFlight = null;
        for (Map.Entry<String, AppFlight> entry : flightList.entrySet())
        {
            if (flightList.size() == 1 || entry.getValue().resultId.equals(resultId))
            {
                ourFlight = entry.getValue();
                break;
            }
        }
        if (ourFlight == null)
        {
            Log.w(LOG_TAG, "could not find flight for resultId = " + resultId);
        }
        return ourFlight;

    }

    public AppCar getCarByResultId(String resultId)
    {
        AppCar ourCar = null;
        for (Map.Entry<String, AppCar> entry : carList.entrySet())
        {
            if (carList.size() == 1 || entry.getValue().resultId.equals(resultId))
            {
                ourCar = entry.getValue();
                break;
            }
        }
        if (ourCar == null)
        {
            Log.w(LOG_TAG, "could not find car for resultId = " + resultId);
        }
        return ourCar;

    }

    public int getCarCount()
    {
        return carList.size();
    }

    public int getFlightCount()
    {
        return flightList.size();
    }

    public int getHotelCount()
    {
        return hotelList.size();
    }

    public int getPaginationTotalCount()
    {
        // Holds the values copied from the first result of the last refresh. It keeps Pagination's
        // defaults if that result had no pagination or if refresh has not run since initialize.
        return pagination.totalResults;
    }

    public int getRateCount()
    {
        return rateList.size();
    }

    public int getPaginationPagesCount()
    {
        return pagination.pages;
    }

    public AppRoom getRoomByHotelAndRoomId(String hotelId, String roomId)
    {
        // TODO: check if roomId fits with roomList
        AppRoom room;

        // An unknown hotelId makes the map return null; the resulting NullPointerException is
        // caught, so null is returned. An unknown roomId returns null from the room map directly.
        try
        {
            room = (AppRoom) hotelList.get(hotelId).getRoomList().get(roomId);
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "getRoomByHotelAndRoomId", ex);
            room = null;
        }
        return room;
    }

    /**
     * This returns the rate of the result that added the hotel's lowest-price room, or of the
     * result that first added the hotel while it has no room. An unknown hotelId throws
     * NullPointerException.
     */
    public Rate getLowPriceForHotel(String hotelId)
    {
        AppHotel hotel = hotelList.get(hotelId);
        AppRoom lowPriceRoom = hotel.getLowPriceRoom();

        return rateList.get(lowPriceRoom != null ? lowPriceRoom.resultId : hotel.resultId);
    }

    public String[] getHotelIdList()
    {
        // The array follows insertion order, which is the order in which refresh first met each
        // hotel.
        return hotelList.keySet().toArray(new String[hotelList.size()]);
    }

    public void setFilterableString(String filter)
    {
        filterText = filter;
    }

    /**
     * Mystery hotels are always dropped. With a null or empty filter, all other hotels are returned;
     * otherwise names are matched as a case-insensitive substring. Example:
     * filter "inn" matches "Grand INN".
     */
    public ArrayList<AppHotel> getNoMysteryFilteredHotels()
    {
        ArrayList<AppHotel> filterList;

        if (TextUtils.isEmpty(filterText))
        {
            filterList = new ArrayList<AppHotel>();
            for (AppHotel h : hotelList.values())
            {
                if (!h.mystery)
                    filterList.add(h);
            }
        }
        else
        {
            Iterator<AppHotel> hotel = hotelList.values().iterator();
            AppHotel tmpHotel;
            filterList = new ArrayList<AppHotel>();

            while (hotel.hasNext())
            {
                tmpHotel = hotel.next();
                // Both sides are lower-cased with the default locale before the substring test.
                if ((!tmpHotel.mystery) && (tmpHotel.name.toLowerCase().contains(filterText.toLowerCase())))
                    filterList.add(tmpHotel);
            }
        }

        return filterList;
    }

    // returns all hotels
    public ArrayList<AppHotel> getHotels()
    {
        return new ArrayList<AppHotel>(hotelList.values());
    }

    public AppRate getRate(String resultId)
    {
        return rateList.get(resultId);
    }

    public AppRate getRateFromHotelAndRoomId(String hotelId, String roomId)
    {
        AppRate rate;

        try
        {
            // The rate is found through the room's resultId. An unknown hotel or room leads to a
            // NullPointerException that is caught, logged and turned into null.
            AppRoom room = (AppRoom) hotelList.get(hotelId).getRoomList().get(roomId);
            rate = rateList.get(room.resultId);
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "getRateFromHotelAndRoomId", ex);
            rate = null;
        }

        return rate;
    }

    public AppRate getRateFromFlightId(String flightId)
    {
        // flightId must be stored: for an unknown id, flight is null and the next line throws
        // NullPointerException.
        AppFlight flight = flightList.get(flightId);

        return rateList.get(flight.resultId);
    }

    /**
     * This method copies the first [0} Search, SearchMetrics, and Pagination details, then loops through all passed
     * results, adding/updating Hotels [and List<Rooms>], Flights, Cars, and Rates
     *
     * @param result       List of Results to copy
     * @param clearOldData signify that the data should be cleared first, or just added to
     */
    public void refresh(ArrayList<Result> result, boolean clearOldData)
    {
        Log.d(LOG_TAG, String.format("entering AppResultData.refresh with a list of %d results", result.size()));

        // The reset happens before the size check, so an empty list still clears the stored data
        // when clearOldData is true.
        initialize(clearOldData);

        if (result.size() > 0)
        {
            // the first result should include the overall Search, SearchMetrics, and Pagination details
            search = result.get(0).search;
            // search and searchMetrics are replaced by the first result's objects, which may be
            // null. pagination keeps the object built by initialize, and only its two counts are
            // copied.
            searchMetrics = result.get(0).searchMetrics;

            Pagination tmpPagination = result.get(0).pagination;

            // update this instance's Pagination object
            if (tmpPagination != null)
            {
                pagination.pages = tmpPagination.pages;
                pagination.totalResults = tmpPagination.totalResults;
            }

            Log.d(LOG_TAG, "about to extract hotels, flights, and cars");

            Log.e(LOG_TAG, "r : " + result.size());

            Log.e(LOG_TAG, "r : " + result.toString());

            for (Result r : result)
            {
                try
                {
                    Log.e(LOG_TAG, "r : " + r.toString());

                    // Concatenating with an empty string turns a null id into the text "null",
                    // which the next check uses to skip that result.
                    String resultId = r.id + "";
                    Log.e(LOG_TAG, "resultId : " + resultId);

                    // skip results without an id
                    if (!resultId.equalsIgnoreCase("null"))
                    {
                        // The four additions run in this order inside one try. An exception in
                        // one, such as a hotel with no rooms, skips the later ones for that result
                        // only; earlier additions stay, and the loop moves on.
                        addHotelAndRoom(resultId, r);

                        addFlight(resultId, r);

                        addCar(resultId, r);

                        // Add the rate from the top-level result
                        addRate(resultId, r.rate);
                    }
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, e.toString());

                }
            }

            Log.d(LOG_TAG, String.format("leaving AppResultData.refresh, AppResultData counts = %s", countsToString()));

        }

    }

    /**
     * Refreshes with the given results, clearing out the old data first
     *
     * @param result List of Results to copy
     */
    public void refresh(ArrayList<Result> result)
    {
        refresh(result, true);
    }


    /**
     * A second result with the same id replaces the stored rate.
     */
    private void addRate(String resultId, Rate rate)
    {
        AppRate appRate = new AppRate(resultId, rate);
        Log.e("AppDebug", "appRate : " + appRate);
        rateList.put(resultId, appRate);
        Log.e("AppDebug", "appRate : " + appRate);

    }

    private void addHotelAndRoom(String resultId, Result r)
    {
        if (r.hotels != null && !r.hotels.isEmpty())
        {
            // Only the first hotel of each result, and that hotel's first room, are used. A hotel
            // seen before gets the new room added instead of being replaced, so a hotel offered by
            // three results ends with up to three rooms.
            Hotel resultsHotel = r.hotels.get(0);

            // add the hotel object if it's not present
            if (!hotelList.containsKey(resultsHotel.id))
            {
                hotelList.put(resultsHotel.id, new AppHotel(resultId, resultsHotel));
            }
            AppHotel currentHotel = hotelList.get(resultsHotel.id);

            // Assume that each result has only one room
            AppRoom currentRoom = new AppRoom(resultId, resultsHotel.rooms.get(0));

            // The room's price for the low-price comparison comes from the result's top-level
            // rate.
            currentHotel.addRoom(currentRoom, r.rate);
        }

    }

    private void addFlight(String resultId, Result r)
    {
        if (r.flights != null && !r.flights.isEmpty())
        {
            Flight resultsFlight = r.flights.get(0);
            // A flight id that is already stored is replaced, so the later result's resultId is
            // the one used for its rate.
            flightList.put(resultsFlight.id, new AppFlight(resultId, resultsFlight));
        }

    }

    private void addCar(String resultId, Result r)
    {
        if (r.cars != null && !r.cars.isEmpty())
        {
            Car resultsCar = r.cars.get(0);
            // As with flights, a repeated car id keeps only the later result's car.
            carList.put(resultsCar.id, new AppCar(resultId, resultsCar));
        }

    }

    public void clear()
    {
        // Same as clear(true): every map, the pagination, search, metrics and the filter are
        // replaced.
        initialize();
    }

    public void clear(boolean clearOldData)
    {
        initialize(clearOldData);
    }

    private void initialize()
    {
        initialize(true);
    }

    private void initialize(boolean clearOldData)
    {
        // Only hotels and rates depend on the flag. With false they carry over so that paged
        // results can be appended, while everything else is always rebuilt.
        if (clearOldData)
        {
            hotelList = new LinkedHashMap<String, AppHotel>();
            rateList = new HashMap<String, AppRate>();
        }
        flightList = new LinkedHashMap<String, AppFlight>();
        carList = new LinkedHashMap<String, AppCar>();
        pagination = new Pagination();
        search = new Search();
        filterText = "";
        searchMetrics = new SearchMetrics();
    }

    public String countsToString()
    {
        return String.format("number hotels = %d, flights = %d, cars = %d, number rates = %d", hotelList.size(),
                flightList.size(), carList.size(), rateList.size());
    }


    public void updateHotelWithDetails(Hotel hotelDetails)
    {
        // A hotel that is not already stored is ignored. For a known hotel only the descriptive
        // fields change, leaving its rooms and low-price room as they were.
        AppHotel hotelToUpdate = getHotelById(hotelDetails.id);
        if (hotelToUpdate != null)
        {
            Log.d(LOG_TAG, "about to update previous hotel object = " + hotelToUpdate.toString());
            Log.d(LOG_TAG, "with new hotelDetails = " + hotelDetails.toString());
            hotelToUpdate.refresh(hotelDetails);
        }

    }

    public SearchMetrics getSearchMetrics()
    {
        return searchMetrics;
    }


}
