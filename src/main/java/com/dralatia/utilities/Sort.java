/*
 * Sorts flight, hotel and review lists in place with Collections.sort and returns the same list it
 * was given. The four FlightBy methods first map their flightLeg argument into the static
 * CURRENT_LEG. The departure, arrival and duration comparators then read that field to choose
 * which leg of each flight to compare. LogFlights reads the same field, so it reports on whichever
 * leg the most recent FlightBy call set. Review comparators parse created dates with the shared
 * yyyy-MM-dd formatter, flight comparators parse segment times through parseFlightDateTime, and
 * hotel prices are looked up through the AppResultData singleton.
 */
package com.dralatia.utilities;

import android.util.Log;

import com.dralatia.data.Flight;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.Rate;
import com.dralatia.data.Review;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Sort {
    public static final int FLIGHT_PRICE_SORT = 0;
    public static final int FLIGHT_DEPARTURE_SORT = 1;
    public static final int FLIGHT_ARRIVAL_SORT = 2;
    public static final int FLIGHT_DURATION_SORT = 3;
    private static String LOG_TAG = "Sort";
    /**
     * Written by each FlightBy method just before sorting and read during the sort; because it is
     * static, the value stays until the next FlightBy call.
     */
    private static int CURRENT_LEG = 0;

    /**
     * Arguments 0 and 2 both select leg 1, and any other value is used unchanged, e.g. 3 selects
     * leg 3. The price comparator ignores the leg, so here the mapping only affects a later
     * LogFlights call.
     */
    public static List<AppFlight> FlightByPrice(List<AppFlight> flights, int flightLeg) {

        if (flightLeg == FLIGHT_ARRIVAL_SORT || flightLeg == FLIGHT_PRICE_SORT) {
            CURRENT_LEG = 1;
        } else {
            CURRENT_LEG = flightLeg;
        }

        Collections.sort(flights, new FlightPriceComparator());

        return flights;
    }

    /**
     * Argument 2 selects leg 1 and any other value is used as the leg index, so 0 sorts by the
     * first leg and 1 by the second; flights are ordered by the departure of that leg's first
     * segment, earliest first.
     */
    public static List<AppFlight> FlightByDeparture(List<AppFlight> flights, int flightLeg) {

        if (flightLeg == FLIGHT_ARRIVAL_SORT) {
            CURRENT_LEG = 1;
        } else {
            CURRENT_LEG = flightLeg;
        }

        Collections.sort(flights, new FlightDepartureComparator());


        return flights;
    }

    /**
     * Uses the same leg mapping as FlightByDeparture but orders by the arrival time of the leg's
     * last segment, earliest first.
     */
    public static List<AppFlight> FlightByArrival(List<AppFlight> flights, int flightLeg) {

        if (flightLeg == FLIGHT_ARRIVAL_SORT) {
            CURRENT_LEG = 1;
        } else {
            CURRENT_LEG = flightLeg;
        }

        Collections.sort(flights, new FlightArrivalComparator());

        return flights;
    }

    /**
     * Uses the same leg mapping; orders by the time from the leg's first departure to its last
     * arrival, shortest first.
     */
    public static List<AppFlight> FlightByDuration(List<AppFlight> flights, int flightLeg) {

        if (flightLeg == FLIGHT_ARRIVAL_SORT) {
            CURRENT_LEG = 1;
        } else {
            CURRENT_LEG = flightLeg;
        }

        Collections.sort(flights, new FlightDurationComparator());

        return flights;
    }

    /**
     * Each line reports the first segment of leg CURRENT_LEG, so every flight needs at least
     * CURRENT_LEG + 1 legs and a non-empty segment list in that leg.
     */
    public static void LogFlights(String criterium, List<AppFlight> flights) {
        Log.v(LOG_TAG, String.format("%d flights sorted by %s", flights.size(), criterium));

        for (Flight flight : flights) {
            Log.v(LOG_TAG, String.format("operator: %s, price: %f, departure: %s, arrival: %s",
                    flight.legs.get(CURRENT_LEG).segments.get(0).getOperatorName(),
                    flight.rate.total,
                    flight.legs.get(CURRENT_LEG).segments.get(0).departure.time.toString(),
                    flight.legs.get(CURRENT_LEG).segments.get(0).arrival.time.toString()
                    ));
        }
    }

    /**
     * Shared by the review comparators; DateFormat.parse reads from the start of the string and
     * may leave trailing text unparsed, so only the leading yyyy-MM-dd part matters.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Orders reviews by numeric gradeOverall ascending, e.g. grades "2" and "4" give 2 - 4 = -2,
     * so the 2 sorts first; a grade Integer.valueOf cannot parse makes the pair compare as equal.
     */
    static class LowestRatingComparator implements Comparator<Review> {

        public int compare(Review arg0, Review arg1) {
            int dateComparison = 0;

            try {

                Integer rating0 = Integer.valueOf(arg0.gradeOverall);
                Integer rating1 = Integer.valueOf(arg1.gradeOverall);
                dateComparison = rating0 - rating1;

            } catch (NumberFormatException e) {
                Log.e("Bookit Sorting", "Parsing Date Exception", e);
            }

            return dateComparison;
        }
    }


    /**
     * Orders by gradeOverall descending: compare with grades 4 and 5 returns 5 - 4 = 1, so the 5
     * comes first. Ties are broken by the newer created date. A non-numeric grade throws
     * NumberFormatException out of the sort, and an unparseable date leaves the tie at 0.
     */
    static class HighestRatingComparator implements Comparator<Review> {

        public int compare(Review arg0, Review arg1) {
            int dateComparison = 0;

            Integer rating0 = Integer.valueOf(arg0.gradeOverall);
            Integer rating1 = Integer.valueOf(arg1.gradeOverall);
            dateComparison = rating1 - rating0;

            if (dateComparison == 0) {
                try {
                    dateComparison = formatter.parse(arg1.created).compareTo(formatter.parse(arg0.created));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Collections.sort sorts Low->High, not High->Low
            return dateComparison;
        }
    }

    /**
     * Compares arg1's date against arg0's, reversing the natural order so newer reviews come
     * first; an unparseable date makes the pair equal.
     */
    static class NewestReviewComparator implements Comparator<Review> {

        public int compare(Review arg0, Review arg1) {
            int dateComparison = 0;

            try {
                dateComparison = formatter.parse(arg1.created).compareTo(formatter.parse(arg0.created));
            } catch (ParseException e) {
                Log.e("Bookit Sorting", "Parsing Date Exception", e);
            }

            return dateComparison;
        }
    }

    /**
     * Sorts the list that was passed in and returns that same reference; the local variable is
     * only an alias.
     */
    public static ArrayList<Review> ReviewByNewest(ArrayList<Review> jsonArray) {
        ArrayList<Review> reviewList = jsonArray;
        Collections.sort(reviewList, new NewestReviewComparator());
        return reviewList;
    }

    public static ArrayList<Review> ReviewByHighestRating(ArrayList<Review> jsonArray) {
        ArrayList<Review> reviewList = jsonArray;
        Collections.sort(reviewList, new HighestRatingComparator());
        return reviewList;
    }

    public static ArrayList<Review> ReviewByLowestRating(ArrayList<Review> jsonArray) {
        ArrayList<Review> reviewList = jsonArray;
        Collections.sort(reviewList, new LowestRatingComparator());
        return reviewList;
    }


    /**
     * Looks up each hotel's Rate in the AppResultData singleton by resultId and compares the USD
     * results total ascending, so every hotel needs a stored rate before sorting.
     */
    static class PriceComparator implements Comparator<AppHotel> {

        public int compare(AppHotel hotel1, AppHotel hotel2) {

            AppResultData appResultData = AppResultData.getInstance();
            Rate rate1 = appResultData.getRate(hotel1.resultId);
            Rate rate2 = appResultData.getRate(hotel2.resultId);

            return Float.compare(rate1.resultsTotal.USD, rate2.resultsTotal.USD);
        }
    }

    public static ArrayList<AppHotel> ByHotelByLowestPrice(ArrayList<AppHotel> jsonArray) {
        ArrayList<AppHotel> HotelsList = jsonArray;
        Collections.sort(HotelsList, new PriceComparator());
        return HotelsList;
    }

    static class GuestRatingComparator implements Comparator<AppHotel> {

        public int compare(AppHotel arg0, AppHotel arg1) {

           return  Float.compare(arg0.reviewRating, arg1.reviewRating);

        }
    }

    /**
     * Sorts ascending by reviewRating, then reverses to put the highest first; the reverse also
     * flips the order of hotels with equal ratings.
     */
    public static ArrayList<AppHotel> ByHotelsByGuestRating(ArrayList<AppHotel> jsonArray) {
        ArrayList<AppHotel> HotelsList = jsonArray;
        Collections.sort(HotelsList, new GuestRatingComparator());
        Collections.reverse(HotelsList);
        return HotelsList;
    }

    static class RatingComparator implements Comparator<AppHotel> {

        public int compare(AppHotel arg0, AppHotel arg1) {

            return Float.compare(arg0.rating, arg1.rating);

        }
    }

    /**
     * Same ascending-then-reverse approach, applied to the rating field.
     */
    public static ArrayList<AppHotel> ByHotelsByRating(ArrayList<AppHotel> jsonArray) {
        ArrayList<AppHotel> HotelsList = jsonArray;
        Collections.sort(HotelsList, new RatingComparator());
        Collections.reverse(HotelsList);
        return HotelsList;
    }


    /**
     * Compares rate.total ascending and does not read CURRENT_LEG.
     */
    static class FlightPriceComparator implements Comparator<AppFlight> {

        public int compare(AppFlight flight1, AppFlight flight2) {
            return Float.compare(flight1.rate.total, flight2.rate.total);
        }
    }

    static class FlightDepartureComparator implements Comparator<AppFlight> {
        public int compare(AppFlight flight1, AppFlight flight2) {

            // Only the first segment of the chosen leg is used, since its departure starts the
            // whole leg.
            FlightLegSegment segment1 = flight1.legs.get(CURRENT_LEG).segments.get(0);
            FlightLegSegment segment2 = flight2.legs.get(CURRENT_LEG).segments.get(0);

            // These defaults are the current time and are replaced by the parsed values;
            // parseFlightDateTime itself falls back to the current time when parsing fails.
            Date date1 = new Date();
            Date date2 = new Date();

            try {
                date1 = parseFlightDateTime(segment1.departure.time);
                date2 = parseFlightDateTime(segment2.departure.time);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Date parsing error", e);
            }

            return date1.compareTo(date2);
        }
    }

    static class FlightArrivalComparator implements Comparator<AppFlight> {

        public int compare(AppFlight flight1, AppFlight flight2) {

            // Index size - 1 picks the last segment, whose arrival ends the leg; an empty segment
            // list throws here.
            FlightLegSegment segment1 = flight1.legs.get(CURRENT_LEG).segments.get(flight1.legs.get(CURRENT_LEG).segments.size() - 1);
            FlightLegSegment segment2 = flight2.legs.get(CURRENT_LEG).segments.get(flight2.legs.get(CURRENT_LEG).segments.size() - 1);

            Date date1 = new Date();
            Date date2 = new Date();

            date1 = parseFlightDateTime(segment1.arrival.time);
            date2 = parseFlightDateTime(segment2.arrival.time);

            return date1.compareTo(date2);
        }
    }

    static class FlightDurationComparator implements Comparator<AppFlight> {
        public int compare(AppFlight flight1, AppFlight flight2) {

            FlightLegSegment firstSegment1 = flight1.legs.get(CURRENT_LEG).segments.get(0);
            FlightLegSegment lastSegment1 = flight1.legs.get(CURRENT_LEG).segments.get(flight1.legs.get(CURRENT_LEG).segments.size() - 1);

            FlightLegSegment firstSegment2 = flight2.legs.get(CURRENT_LEG).segments.get(0);
            FlightLegSegment lastSegment2 = flight2.legs.get(CURRENT_LEG).segments.get(flight2.legs.get(CURRENT_LEG).segments.size() - 1);

            Date first = new Date();
            Date second = new Date();
            Date third = new Date();
            Date forth = new Date();

            first = parseFlightDateTime(firstSegment1.departure.time);
            second = parseFlightDateTime(lastSegment1.arrival.time);

            third = parseFlightDateTime(firstSegment2.departure.time);
            forth = parseFlightDateTime(lastSegment2.arrival.time);

            // Durations are in milliseconds, e.g. a departure at 08:00 and an arrival at 11:30 on
            // the same day give 12,600,000. They are compared as Long values rather than
            // subtracted.
            Long dur1 = second.getTime() - first.getTime();
            Long dur2 = forth.getTime() - third.getTime();

            return dur1.compareTo(dur2);

        }
    }

    /**
     * Tries the pattern with seconds first, then the one without, so a time ending at minutes
     * fails the first and matches the second. If both fail, it logs and returns the Date created
     * on entry, which is the current time, so such flights sort as if they happen now.
     */
    private static Date parseFlightDateTime(String dateTimeString) {
        // A new formatter is created on each call, since SimpleDateFormat keeps mutable parse
        // state.
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date resultDate = new Date();
        try {
            resultDate = dateParser.parse(dateTimeString);
        } catch (Exception e) {
            // try another format
            try {
                dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                resultDate = dateParser.parse(dateTimeString);
            } catch (ParseException e1) {
                Log.e(LOG_TAG, "An exception occurred when parsing dates from the BookitAPI ", e1);
                e1.printStackTrace();
            }
        }

        return resultDate;
    }


}
