/*
 * Turns a search-response JSON string into a list of Result objects, one per entry of its
 * "results" array, each holding the hotels, flights and cars found in that entry's "items" plus
 * its rate, id and metrics. Both fromJSON forms run the same steps: parse, return a single
 * error-only Result if parsing fails or the body has a "message" key, read the top-level "search",
 * "pagination" and "searchMetrics", then walk the results. Every Result from one response shares
 * the same search and pagination objects. The top-level USD min and max prices are also stored
 * through BIUtility.
 */
package com.dralatia.data;

import android.util.Log;

import com.dralatia.utilities.BIUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * collection of Items either packages or individual booking items.
 */
public class Result implements Serializable {
    /**
     * Same tag as Room and Search, so parse logs from all three can be filtered together.
     */
    private static String LOG_TAG = "FTTRestAPI";

    /**
     * Filled from items typed "hotel"; normally one per result, but extras are kept and only
     * logged. Null on error-only results, and empty when the entry had no hotel.
     */
    public ArrayList<Hotel> hotels;
    public ArrayList<Flight> flights;
    public ArrayList<Car> cars;
    public Rate rate; // individual item rate
    public String id;
    /**
     * The response's top-level search, the same object in every Result of that response; a default
     * Search when the key is absent, or null if Search.fromJSON could not parse it.
     */
    public Search search;
    public SearchMetrics searchMetrics;
    /**
     * Non-null only on the single error-only Result, whose other fields are all null; parsed
     * results carry null here.
     */
    public ErrorMessage error;
    /**
     * Stays null when the response has no "pagination" or it fails to parse.
     */
    public Pagination pagination = null;

    /**
     * Private, so instances only come from the fromJSON parsers.
     */
    private Result(ArrayList<Hotel> hotels, ArrayList<Flight> flights, ArrayList<Car> cars, Rate rate, String id, Search search, SearchMetrics searchMetrics, ErrorMessage error, Pagination pagination) {
        this.hotels = hotels;
        this.flights = flights;
        this.cars = cars;
        this.rate = rate;
        this.id = id;
        this.search = search;
        this.error = error;
        this.pagination = pagination;
        this.searchMetrics = searchMetrics;
    }

    /**
     * Returns an empty list when "results" is empty, one error-only Result on failure, or one
     * Result per results entry; it overwrites the saved min and max prices with whatever this
     * response reports.
     */
    public static ArrayList<Result> fromJSON(String json) {

        ArrayList<Result> returnedResults = new ArrayList<Result>();
        JsonParser parser = new JsonParser();

        ErrorMessage errorMessage = null;
        Pagination pagination = null;

        // parse returned json object
        JsonObject jsonObject = null;
        // A top level that is valid JSON but not an object makes getAsJsonObject throw, so it
        // takes this same error path.
        try {
            jsonObject = parser.parse(json).getAsJsonObject();
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception on initial parse of returned json object", e);
            errorMessage = new ErrorMessage("Json Parsing Error","Please report the search criteria you used to the developers!");
            // Only element added before returning, since the main parsing block below is skipped.
            returnedResults.add( new Result(null, null,  null, null, null, null, null, errorMessage, null) );
        }

        // were we sent an error object from the server?
        if ( errorMessage == null && jsonObject != null && jsonObject.has("message") ) {
            // The whole body goes to ErrorMessage, so a server error yields exactly one Result and
            // no items are parsed.
            errorMessage = ErrorMessage.fromJSON(jsonObject.toString());
            returnedResults.add( new Result(null, null,  null, null, null, null, null, errorMessage, null) );
        }

        // Reached only with a parsed object, since every failure above also sets errorMessage.
        if ( errorMessage == null ) {

            SearchMetrics parsedSearchMetrics = null;

            // Get search object, need this to determine the type of package.
            Search parsedSearch;
            // The search object is read before any result so the same instance can be attached to
            // each.
            if ( jsonObject.has("search") ) {
                parsedSearch = Search.fromJSON( jsonObject.getAsJsonObject("search").toString() );
            } else {

                Log.w(LOG_TAG, "did not find expected search object, packageType will be 'none'");
                // With tripType and packageType empty, this Search reports no flight or car and
                // does include a hotel.
                parsedSearch = new Search();
            }

            if (jsonObject.has("pagination")) {
                try {
                    // Failures are logged and tolerated; the results are still parsed with
                    // pagination left null.
                    pagination = Pagination.fromJSON(jsonObject.get("pagination"));
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "fail to get pagination data", ex);
                }
            }

            if (jsonObject.has("searchMetrics")) {

                try {
                    // Parsed before the prices so the metrics survive if reading a price below
                    // throws.
                    parsedSearchMetrics = SearchMetrics.fromJSON(jsonObject.get("searchMetrics"));
                    JsonObject jObj = jsonObject.getAsJsonObject("searchMetrics");

                    // A JSON null prints as "null" and is skipped; a missing key makes get return
                    // null, and the resulting exception lands in the catch, so the max price is
                    // then not read either.
                    if( !jObj.get("minPrice").toString().equalsIgnoreCase("null") ) {
                        JsonObject jObjMin = jObj.getAsJsonObject("minPrice");
                        String MinPrice = jObjMin.get("USD").getAsString();
                        // Stores the raw USD string, replacing any earlier value; a minPrice of
                        // {"USD":"42.50"} saves "42.50".
                        BIUtility.saveMinPrice(MinPrice);
                    }
                    if( !jObj.get("maxPrice").toString().equalsIgnoreCase("null") ) {
                        JsonObject jObjMax = jObj.getAsJsonObject("maxPrice");
                        String MaxPrice = jObjMax.get("USD").getAsString();
                        BIUtility.saveMaxPrice(MaxPrice);
                    }

                } catch (Exception ex) {
                    Log.e(LOG_TAG, "fail to get searchMetrics data", ex);
                }

            }



            // now we can get to the results
            JsonArray results = jsonObject.getAsJsonArray("results");

            // each result holds an array of booking items under the "items" key
            if ( results.size() >0 ) {

                // Each entry becomes exactly one Result, even when its items array is empty.
                for ( JsonElement element : results ) {

                    // declare all the data containers
                    ArrayList<Hotel> parsedHotels = new ArrayList<Hotel>();
                    ArrayList<Flight> parsedFlights = new ArrayList<Flight>();
                    ArrayList<Car> parsedCars = new ArrayList<Car>();
                    Rate parsedRate = null;
                    String parsedId = null;

                    // Each entry is expected to be an object with an "items" array, and every
                    // element in it an object carrying a "type" string.
                    JsonArray jsonArray = element.getAsJsonObject().getAsJsonArray("items");

                    for (JsonElement obj : jsonArray) {

                        // The type is matched ignoring case, so "Hotel" and "hotel" both go to
                        // Hotel.fromJSON; any other type is logged and dropped.
                        String type = obj.getAsJsonObject().getAsJsonPrimitive("type").getAsString();

                        if ( type.equalsIgnoreCase("car") ) {
                            parsedCars.add(Car.fromJSON(obj.toString()));
                        } else if ( type.equalsIgnoreCase("hotel") ) {
                            parsedHotels.add(Hotel.fromJSON(obj.toString()));
                        } else if ( type.equalsIgnoreCase("flight") ) {
                            parsedFlights.add(Flight.fromJSON(obj.toString()));
                        } else {
                            Log.e(LOG_TAG, "An unknown object was found in returned items" + obj.toString() );
                        }

                    }

                    // may have a single rate
                    if ( element.getAsJsonObject().has("rate") ) {
                        // The rate is kept on the Result as parsed, separate from the total pushed
                        // into the flight below.
                        parsedRate = Rate.fromJSON( element.getAsJsonObject().get("rate").toString() );

                        // copy the rate total in USD into the first flight
                        if (parsedFlights.size() > 0) {
                            // A rate typed "Flight" supplies total.USD and any other type
                            // resultsTotal.USD; e.g. a package rate with resultsTotal.USD of 850
                            // sets the first flight's rate.total to 850, replacing what that
                            // flight parsed, while later flights keep their own.
                            if (parsedRate.type.equalsIgnoreCase("Flight")) {
                                parsedFlights.get(0).rate.total = parsedRate.total.USD;
                            } else {
                                parsedFlights.get(0).rate.total = parsedRate.resultsTotal.USD;
                            }


                        }
                    }

                    // may have an item id
                    if ( element.getAsJsonObject().has("id") )
                        parsedId = element.getAsJsonObject().get("id").getAsString();

                    // may have searchMetrics
                    SearchMetrics resultSearchMetrics = parsedSearchMetrics;
                    // Without its own metrics a result keeps the top-level object, shared with the
                    // other results of the response.
                    if ( element.getAsJsonObject().has("searchMetrics") ) {
                        // This replaces the top-level metrics for this result only.
                        resultSearchMetrics = SearchMetrics.fromJSON(element.getAsJsonObject().get("searchMetrics"));
                    }

                    // insure only expected types of objects returned
                    if ( parsedHotels.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedHotels size = %d", parsedHotels.size()) );
                    // These checks only log; the Result below still keeps every parsed item of
                    // each kind.
                    if ( parsedFlights.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedFlights size = %d", parsedFlights.size()) );
                    if ( parsedCars.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedCars size = %d", parsedCars.size()) );


                    // We should now have all the data and we can add a new Result object
                    returnedResults.add( new Result(parsedHotels, parsedFlights,  parsedCars, parsedRate, parsedId, parsedSearch, resultSearchMetrics, errorMessage, pagination) );


                } // next result element

            }

        } // end if there was no error in the parsed JSON object

        // An error Result is told apart by its non-null error field.
        return returnedResults;

    }


    // Same as fromJSON(String), but only widens the saved min/max price range
    public static ArrayList<Result> fromJSON(String json, boolean pullThree) {

        // All steps match the one-argument form except the two price updates, so a change to the
        // parsing has to be made in both methods.
        ArrayList<Result> returnedResults = new ArrayList<Result>();
        JsonParser parser = new JsonParser();

        ErrorMessage errorMessage = null;
        Pagination pagination = null;

        // parse returned json object
        JsonObject jsonObject = null;
        try {
            jsonObject = parser.parse(json).getAsJsonObject();
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception on initial parse of returned json object", e);
            errorMessage = new ErrorMessage("Json Parsing Error","Please report the search criteria you used to the developers!");
            returnedResults.add( new Result(null, null,  null, null, null, null, null, errorMessage, null) );
        }

        // were we sent an error object from the server?
        if ( errorMessage == null && jsonObject != null && jsonObject.has("message") ) {
            errorMessage = ErrorMessage.fromJSON(jsonObject.toString());
            returnedResults.add( new Result(null, null,  null, null, null, null, null, errorMessage, null) );
        }

        if ( errorMessage == null ) {

            SearchMetrics parsedSearchMetrics = null;

            // Get search object, need this to determine the type of package.
            Search parsedSearch;
            if ( jsonObject.has("search") ) {
                parsedSearch = Search.fromJSON( jsonObject.getAsJsonObject("search").toString() );
            } else {

                Log.w(LOG_TAG, "did not find expected search object, packageType will be 'none'");
                parsedSearch = new Search();
            }

            if (jsonObject.has("pagination")) {
                try {
                    pagination = Pagination.fromJSON(jsonObject.get("pagination"));
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "fail to get pagination data", ex);
                }
            }

            if (jsonObject.has("searchMetrics")) {

                try {
                    // As in the one-argument form, metrics are kept even if the price handling
                    // below throws.
                    parsedSearchMetrics = SearchMetrics.fromJSON(jsonObject.get("searchMetrics"));
                    JsonObject jObj = jsonObject.getAsJsonObject("searchMetrics");

                    if( !jObj.get("minPrice").toString().equalsIgnoreCase("null") ) {
                        JsonObject jObjMin = jObj.getAsJsonObject("minPrice");
                        String MinPrice = jObjMin.get("USD").getAsString();
                        // Compares as numbers: a saved min of "120" and a response min of "95"
                        // saves "95", while "150" leaves "120". A saved value that does not parse
                        // throws into the catch, skipping the max update.
                        if (Double.parseDouble(BIUtility.getMinPrice()) > Double.parseDouble(MinPrice))
                            BIUtility.saveMinPrice(MinPrice);
                    }
                    if( !jObj.get("maxPrice").toString().equalsIgnoreCase("null") ) {
                        JsonObject jObjMax = jObj.getAsJsonObject("maxPrice");
                        String MaxPrice = jObjMax.get("USD").getAsString();
                        // Mirror of the min rule: a saved max of "900" gives way to "1200" but is
                        // kept against "700".
                        if (Double.parseDouble(BIUtility.getMaxPrice()) < Double.parseDouble(MaxPrice))
                            BIUtility.saveMaxPrice(MaxPrice);
                    }

                } catch (Exception ex) {
                    Log.e(LOG_TAG, "fail to get searchMetrics data", ex);
                }

            }



            // now we can get to the results
            JsonArray results = jsonObject.getAsJsonArray("results");

            // each result holds an array of booking items under the "items" key
            if ( results.size() >0 ) {

                for ( JsonElement element : results ) {

                    // declare all the data containers
                    ArrayList<Hotel> parsedHotels = new ArrayList<Hotel>();
                    ArrayList<Flight> parsedFlights = new ArrayList<Flight>();
                    ArrayList<Car> parsedCars = new ArrayList<Car>();
                    Rate parsedRate = null;
                    String parsedId = null;

                    JsonArray jsonArray = element.getAsJsonObject().getAsJsonArray("items");

                    for (JsonElement obj : jsonArray) {

                        String type = obj.getAsJsonObject().getAsJsonPrimitive("type").getAsString();

                        if ( type.equalsIgnoreCase("car") ) {
                            parsedCars.add(Car.fromJSON(obj.toString()));
                        } else if ( type.equalsIgnoreCase("hotel") ) {
                            parsedHotels.add(Hotel.fromJSON(obj.toString()));
                        } else if ( type.equalsIgnoreCase("flight") ) {
                            parsedFlights.add(Flight.fromJSON(obj.toString()));
                        } else {
                            Log.e(LOG_TAG, "An unknown object was found in returned items" + obj.toString() );
                        }

                    }

                    // may have a single rate
                    if ( element.getAsJsonObject().has("rate") ) {
                        parsedRate = Rate.fromJSON( element.getAsJsonObject().get("rate").toString() );

                        // copy the rate total in USD into the first flight
                        if (parsedFlights.size() > 0) {
                            // Same rate copy as the one-argument form: only the first flight's
                            // rate.total is overwritten.
                            if (parsedRate.type.equalsIgnoreCase("Flight")) {
                                parsedFlights.get(0).rate.total = parsedRate.total.USD;
                            } else {
                                parsedFlights.get(0).rate.total = parsedRate.resultsTotal.USD;
                            }
                        }
                    }

                    // may have an item id
                    if ( element.getAsJsonObject().has("id") )
                        parsedId = element.getAsJsonObject().get("id").getAsString();

                    // may have searchMetrics
                    SearchMetrics resultSearchMetrics = parsedSearchMetrics;
                    if ( element.getAsJsonObject().has("searchMetrics") ) {
                        // As above, metrics found inside a result apply to that result only.
                        resultSearchMetrics = SearchMetrics.fromJSON(element.getAsJsonObject().get("searchMetrics"));
                    }

                    // insure only expected types of objects returned
                    if ( parsedHotels.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedHotels size = %d", parsedHotels.size()) );
                    if ( parsedFlights.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedFlights size = %d", parsedFlights.size()) );
                    if ( parsedCars.size() > 1 )
                        Log.e(LOG_TAG, String.format("unexpected parsedCars size = %d", parsedCars.size()) );


                    // We should now have all the data and we can add a new Result object
                    returnedResults.add( new Result(parsedHotels, parsedFlights,  parsedCars, parsedRate, parsedId, parsedSearch, resultSearchMetrics, errorMessage, pagination) );


                } // next result element

            }

        } // end if there was no error in the parsed JSON object

        return returnedResults;

    }


} // result ends
