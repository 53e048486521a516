/*
 * Singleton store that turns a list of search Results into lookup maps of hotels (each gathering
 * rooms), flights and cars keyed by their own ids, plus rates keyed by result id, and keeps the
 * first result's search, metrics and pagination. refresh calls initialize before adding results.
 * With clearOldData false, hotels and rates survive across refreshes, while flights, cars,
 * pagination, search, metrics and the filter text are reset on every call. The by-result-id
 * lookups scan the maps one entry at a time, and rates are reached through a hotel room's or
 * flight's resultId. Filter text set by setFilterableString drives getNoMysteryFilteredHotels
 * until the next initialize resets it to "".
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

public class MapResultData {

    private static final String LOG_TAG = "FTTRestAPI";

    /**
     * Insertion-ordered maps, so the lists and id arrays handed out follow the order in which
     * results were added.
     */
    private LinkedHashMap<String,AppFlight> flightList;
    private LinkedHashMap<String,AppCar> carList;
    private LinkedHashMap<String, AppHotel> hotelList;
    /**
     * Keyed by result id rather than item id, and a plain HashMap, so it has no defined iteration
     * order.
     */
    private Map<String,AppRate> rateList;
    private ArrayList<Result> resultListForUse;
    private Pagination pagination;
    private Search search;
    private SearchMetrics searchMetrics;
    private String filterText;
    /**
     * Created on the first getInstance call. There is no locking, so two threads calling it at
     * once could each build one.
     */
    private static MapResultData instance = null;

    public static MapResultData getInstance() {
        if (instance == null) {
            instance = new MapResultData();
        }

        return instance;
    }
    private MapResultData() {
        initialize();
    }

    /**
     * Returns a fresh copy of the values, so changing the returned list leaves the map untouched.
     */
    public ArrayList<AppFlight>getFightList(){
        return new ArrayList<>(this.flightList.values());
    }

    public ArrayList<AppCar> getCarList(){ return new ArrayList<>(this.carList.values());}

    public AppHotel getHotelById(String hotelId) {
        return this.hotelList.containsKey(hotelId) ? this.hotelList.get(hotelId) : null;

    }

    public AppHotel getHotelByResultId(String resultId) {

        AppHotel ourHotel = null;
        for ( Map.Entry<String,AppHotel> entry : hotelList.entrySet()) {
            // With exactly one hotel stored, that hotel is returned for any resultId. Otherwise
            // the match is on the resultId given when the hotel was first created, so a result
            // that only added a room to an existing hotel will not find it here.
            if (hotelList.size()==1 || entry.getValue().resultId.equals(resultId)) {
                ourHotel = entry.getValue();
                break;

            }
        }
        if (ourHotel==null) {
            Log.w(LOG_TAG,"could not find hotel for resultId = " + resultId);
        }

        return ourHotel;
    }
    public AppFlight getFlightByResultId(String resultId) {

        AppFlight ourFlight = null;
        for ( Map.Entry<String,AppFlight> entry : flightList.entrySet()) {
            // Because addFlight overwrites by flight id, a flight's resultId is the one from the
            // last result carrying that flight.
            if (flightList.size()==1 || entry.getValue().resultId.equals(resultId)) {
                ourFlight = entry.getValue();
                break;

            }
        }
        if (ourFlight==null) {
            Log.w(LOG_TAG,"could not find flight for resultId = " + resultId);
        }

        return ourFlight;
    }

    public AppCar getCarByResultId(String resultId) {

        AppCar ourCar = null;
        for ( Map.Entry<String,AppCar> entry : carList.entrySet()) {
            if (carList.size()==1 || entry.getValue().resultId.equals(resultId)) {
                ourCar = entry.getValue();
                break;

            }
        }
        if (ourCar==null) {
            Log.w(LOG_TAG,"could not find car for resultId = " + resultId);
        }

        return ourCar;
    }

    public int getCarCount(){ return this.carList.size(); }

    public int getFlightCount(){ return this.flightList.size(); }

    public int getHotelCount() {
        return this.hotelList.size();
    }

    /**
     * Holds defaults from initialize until a refresh copies in values from a result that has
     * pagination.
     */
    public int getPaginationTotalCount() { return this.pagination.totalResults; }
    public int getRateCount(){
        return this.rateList.size();
    }

    /**
     * @return the number of pages reported in the search result's pagination info
     */
    public int getPaginationPagesCount() {
        return this.pagination.pages;
    }

    public AppRoom getRoomByHotelAndRoomId(String hotelId, String roomId) {
        AppRoom room;
        try {
            // An unknown hotelId gives null here, and that NullPointerException, like a failed
            // cast, is logged and turned into a null return.
            room = (AppRoom) this.hotelList.get(hotelId).getRoomList().get(roomId);
        } catch (Exception ex) {
            Log.e("FTTRestAPI", "getRoomByHotelAndRoomId",ex);
            room = null;
        }

        return room;
    }

    public Rate getLowPriceForHotel(String hotelId) {

        // There is no catch here: an unknown hotelId leaves hotel null and the next line throws
        // NullPointerException.
        AppHotel hotel = this.hotelList.get(hotelId);
        AppRoom room = hotel.getLowPriceRoom();
        return this.rateList.get(room.resultId);  // null if no rate is stored for the room
    }


    public String[] getHotelIdList() {
        return this.hotelList.keySet().toArray(new String[this.hotelList.size()]);
    }
    /**
     * allow user to enter filter text, which is used by getNoMysteryFilteredHotels
     * @param filter filter criteria to filter by. If blank or null, filter is not applied.
     */
    public void setFilterableString(String filter) {
        this.filterText = filter;
    }

    /**
     * @return all hotels if no filter text is set, otherwise the hotels that are not mystery hotels
     *         and whose name contains the filter text (case-insensitive)
     */
    public ArrayList<AppHotel>getNoMysteryFilteredHotels() {
        Iterator<AppHotel>hotel;
        AppHotel tmpHotel;
        ArrayList<AppHotel>filterList;
        // isEmpty is true for null or "". In that case every hotel is returned, mystery hotels
        // included.
        if (TextUtils.isEmpty(this.filterText)) {
            filterList = this.getHotels();
        } else {
            hotel = this.hotelList.values().iterator();
            filterList = new ArrayList<>();
            while (hotel.hasNext()) {
                tmpHotel = hotel.next();
                // Both sides are lowercased, so filter "inn" matches a name like "Harbor INN".
                // Mystery hotels are left out only on this path.
                if (!tmpHotel.mystery && tmpHotel.name.toLowerCase().contains(this.filterText.toLowerCase())) {
                    filterList.add(tmpHotel);
                }
            }
        }
        return filterList;
    }

    public ArrayList<AppHotel> getHotels() { return new ArrayList<AppHotel>(this.hotelList.values());}

    public String getPackageType() {
       return this.search.packageType;
    }

    public AppRate getRate(String resultId) { return this.rateList.get(resultId); }
    public AppRate getRateFromHotelAndRoomId(String hotelId, String roomId) {
        AppRate rate;
        try {
           // Any failure along hotel, room or rate is caught and yields null, the same as an
           // absent rate.
           AppRoom room = (AppRoom) this.hotelList.get(hotelId).getRoomList().get(roomId);
            rate = this.rateList.get(room.resultId);
        } catch (Exception ex) {
            Log.e("FTTRestAPI", "getRateFromHotelAndRoomId",ex);
            rate = null;
        }

        return rate;
    }
    public AppRate getRateFromFlightId(String flightId) {
        // An unknown flightId makes flight null, and the next line throws NullPointerException.
        AppFlight flight = this.flightList.get(flightId);
        return this.rateList.get(flight.resultId);
    }

    public ArrayList<Result> getResultListForUse() {
        return resultListForUse;
    }

    public void setResultListForUse(ArrayList<Result> resultListForUse) {
        this.resultListForUse = resultListForUse;
    }

    /**
     *
     * @param resultList the search results to extract hotels, flights, cars and rates from
     * @param clearOldData if true, also clear the previously stored hotels and rates
     */
    public void refresh(ArrayList<Result> resultList, boolean clearOldData) {
        // Stored before initialize, which does not touch this field, so it survives the reset.
        this.setResultListForUse(resultList);
        Log.d("FTTRestAPI", String.format("entering MapResultData.refresh with a list of %d results", resultList.size()));
        this.initialize(clearOldData);

        // need to add each hotel -- with its list of rooms, each flight, and each car

        if (resultList.size() > 0) {
            // Search, metrics and pagination come only from the first result, so they are treated
            // as shared by the whole list.
            this.search = resultList.get(0).search;
            this.searchMetrics = resultList.get(0).searchMetrics;
            com.dralatia.data.Pagination tmpPagination = resultList.get(0).pagination;
            // A null pagination leaves the defaults created by initialize in place.
            if (tmpPagination != null) {
                this.pagination.pages = tmpPagination.pages;
                this.pagination.totalResults = tmpPagination.totalResults;
            }

            Log.d("FTTRestAPI","about to extract hotels, flights, and cars");

            String resultId;

            for (Result r : resultList) {
                // Each result gets its own try, so one bad result does not stop the rest. Items
                // added before the failure stay, though: if addFlight throws, that result's hotel
                // is kept and its rate is not stored.
                try {
                    resultId = r.id;
                    addHotelAndRoom(resultId,r);
                    addFlight(resultId,r);
                    addCar(resultId,r);
                    addRate(resultId,r.rate);
                } catch (Exception ex) {
                    Log.e("FTTRestAPI", "refresh could not extract result " + r.id, ex);
                }
            }

            Log.d("FTTRestAPI", String.format("leaving MapResultData.refresh, MapResultData counts = %s", this.countsToString()));

        }

    }

    /**
     * Always passes true, so stored hotels and rates are discarded as well.
     */
    public void refresh(ArrayList<Result> resultList) {
        this.setResultListForUse(resultList);
        this.refresh(resultList,true);
    }

    /**
     * A later result with the same id replaces the earlier rate.
     */
    private void addRate(String resultId, com.dralatia.data.Rate rate) {
        AppRate appRate = new AppRate(resultId,rate);
        this.rateList.put(resultId,appRate);
    }

    private void addHotelAndRoom(String resultId, Result r) {
        // Only the first hotel of each result, and its first room, are used. An AppHotel is
        // created once per hotel id, and later results with that id only add rooms to it.
        if (r.hotels != null && !r.hotels.isEmpty()) {
            Hotel resultsHotel = r.hotels.get(0);
             if (!this.hotelList.containsKey(resultsHotel.id)) {
                this.hotelList.put(resultsHotel.id, new AppHotel(resultId,resultsHotel));
            }
            AppHotel currentHotel = this.hotelList.get(resultsHotel.id);

            // Null or empty rooms throw here, and the exception is caught by the loop in refresh.
            AppRoom currentRoom = new AppRoom(resultId,resultsHotel.rooms.get(0));
            currentHotel.addRoom(currentRoom,r.rate);
        }
    }

    private void addFlight(String resultId, Result r) {
        if (r.flights != null && !r.flights.isEmpty()) {
            Flight resultsFlight = r.flights.get(0);
            // Unlike hotels, a later result with the same flight id replaces the earlier
            // AppFlight.
            this.flightList.put(resultsFlight.id,new AppFlight(resultId,resultsFlight));
        }
    }

    private void addCar(String resultId, Result r) {
        if (r.cars != null && !r.cars.isEmpty()) {
            Car resultsCar = r.cars.get(0);
            this.carList.put(resultsCar.id,new AppCar(resultId,resultsCar));
        }
    }

    public void clear() {
        this.initialize();
    }

    public void clear(boolean clearOldData) {
        this.initialize(clearOldData);
    }

    private void initialize() {
        this.initialize(true);
    }

    private void initialize(boolean clearOldData) {
        // When false, hotels and rates from earlier refreshes are kept so that new rooms and rates
        // can be merged into them.
        if (clearOldData) {
            this.hotelList = new LinkedHashMap<>();
            this.rateList = new HashMap<>();
        }
        this.flightList = new LinkedHashMap<>();
        this.carList = new LinkedHashMap<>();
        this.pagination = new Pagination();
        this.search = new Search();
        // Reset on every initialize, refresh included, so the filter has to be set again after
        // each refresh.
        this.filterText = "";
        this.searchMetrics = new SearchMetrics();
    }

    public String countsToString() {
        return String.format(
                "number hotels = %d, flights = %d, cars = %d, number rates = %d"
                ,this.hotelList.size(),this.flightList.size(),this.carList.size(),this.rateList.size());
    }

    public void updateHotelWithDetails(Hotel hotelDetails) {

        AppHotel hotelToUpdate = this.getHotelById(hotelDetails.id);
        // Details for a hotel id that is not already stored are ignored.
        if (hotelToUpdate!=null) {
            Log.d("FTTRestAPI","about to update previous hotel object = " + hotelToUpdate.toString());
            Log.d("FTTRestAPI","with new hotelDetails = " + hotelDetails.toString());
            hotelToUpdate.refresh(hotelDetails);

        }

    }

    public Search getSearch() {
        return search;
    }

    public SearchMetrics getSearchMetrics() {
        return searchMetrics;
    }





}
