/*
 * Lists the flights of a Boston to Denver flight-only search and follows a choice to the trip
 * summary. The static helpers are shared with the other flight tests: flightResults starts the
 * search and waits, rows reads the flights below the header views, list finds the list, and shown
 * formats a date the way the screen prints it. The first test picks an outbound and then a return
 * in one-way mode; the second covers sorting, the fees panel and round-trip mode.
 */
package com.dralatia.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dralatia.AppDriver;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.FlightOnlyActivity;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.Search;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** A flight-only search lists its flights; the legs chosen open the trip summary. */
@RunWith(RobolectricTestRunner.class)
public class FlightOnlyTest {

    /** Searches Boston to Denver from the home screen and waits for the flight list. */
    static FlightOnlyActivity flightResults() {
        // Results load after the activity starts, so the rows are awaited before returning.
        FlightOnlyActivity results = AppDriver.start(Flows.searchFlights("Boston", "Denver"));
        waitForRows(results);
        return results;
    }

    static void waitForRows(Activity activity) {
        // rows is empty until the adapter is set, so this holds until at least one flight is
        // listed.
        AppDriver.waitUntil("the flights", () -> rows(activity).size() > 0);
    }

    /** The flights the list shows, in order (the date header row left out). */
    static List<AppFlight> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<AppFlight> rows = new ArrayList<AppFlight>();
        // The loop starts after the header views and stops at once if there is no adapter yet,
        // giving an empty list.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getCount(); i++) {
            rows.add((AppFlight) list.getItemAtPosition(i));
        }
        return rows;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static String shown(String isoDate) throws Exception {
        // Turns a yyyy-MM-dd string into an abbreviated month, two-digit day and four-digit year
        // in the default locale. A malformed string throws ParseException.
        return new SimpleDateFormat("MMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(isoDate));
    }

    /**
     * A leg may have several segments: the first one's departure and the last one's arrival are
     * checked. The date is checked only as a prefix of the departure time.
     */
    private static void assertLeg(AppFlight flight, int leg, String from, String to, String date) {
        List<FlightLegSegment> segments = flight.legs.get(leg).segments;
        assertEquals(from, segments.get(0).departure.airport);
        assertTrue(segments.get(0).departure.time.startsWith(date));
        assertEquals(to, segments.get(segments.size() - 1).arrival.airport);
    }

    @Test
    public void choosingOutboundThenReturnOpensTheSummaryWithThatFlight() throws Exception {
        FlightOnlyActivity results = flightResults();
        Search search = GlobelPrefGetterSetter.getSearchObj(results);

        // every pairing of the server's 5 departures each way, cheapest first, on the search's dates
        List<AppFlight> all = rows(results);
        // The 5 departures each way give 5 × 5 = 25 pairings. Each total must be no lower than the
        // one before it.
        assertEquals(25, all.size());
        for (int i = 0; i < all.size(); i++) {
            assertLeg(all.get(i), 0, "BOS", "DEN", search.fromDate);
            assertLeg(all.get(i), 1, "DEN", "BOS", search.toDate);
            assertTrue(i == 0 || all.get(i - 1).rate.total <= all.get(i).rate.total);
        }
        String screen = AppDriver.screenText(results);
        assertTrue(screen, screen.contains(shown(search.fromDate)) && screen.contains("Boston (BOS)"));

        AppFlight cheapest = all.get(0);
        // List row 1 is the first flight after the header, the cheapest one.
        AppDriver.tapRow(list(results), 1);

        // the return list: only the flights with that outbound leg, under the return date
        assertTrue(((RadioButton) results.findViewById(R.id.inbound)).isChecked());
        List<AppFlight> returns = rows(results);
        assertEquals(5, returns.size());
        for (AppFlight flight : returns) {
            assertEquals(cheapest.legs.get(0).id, flight.legs.get(0).id);
        }
        assertTrue(AppDriver.screenText(results).contains(shown(search.toDate)));

        AppFlight chosen = returns.get(1); // not the cheapest, not a call-center fare
        // List row 2 corresponds to returns.get(1), as rows() skips the header.
        AppDriver.tapRow(list(results), 2);
        Intent next = AppDriver.nextStarted(results, FTTPackageSummary.class);
        AppFlight sent = (AppFlight) next.getSerializableExtra("flight");
        assertEquals(cheapest.legs.get(0).id, sent.legs.get(0).id);
        assertEquals(chosen.legs.get(1).id, sent.legs.get(1).id);
        // The flightId extra carries the chosen id, no rate is sent in this mode, the result id
        // goes into preferences, and the results screen finishes.
        assertEquals(chosen.id, next.getStringExtra("flightId"));
        assertNull("a rate goes along for a round trip only", next.getSerializableExtra("rate"));
        assertEquals(chosen.resultId, GlobelPrefGetterSetter.getResultId(results));
        assertTrue(results.isFinishing());

        final Activity summary = AppDriver.start(next);
        final String returnFlight = "Flight " + chosen.legs.get(1).segments.get(0).number;
        AppDriver.waitUntil("the summary with the chosen flight", () -> AppDriver.screenText(summary).contains(returnFlight));
        assertTrue(AppDriver.screenText(summary).contains("Flight " + cheapest.legs.get(0).segments.get(0).number));
    }

    @Test
    public void sortFeesAndRoundTrip() throws Exception {
        FlightOnlyActivity results = flightResults();
        Search search = GlobelPrefGetterSetter.getSearchObj(results);

        ((Spinner) results.findViewById(R.id.sort_filter)).setSelection(1); // Departure
        // idle lets the re-sort run before the rows are read. Departure times are compared as
        // strings, which orders them by time only while they share one fixed-width format.
        AppDriver.idle();
        List<AppFlight> byDeparture = rows(results);
        for (int i = 1; i < byDeparture.size(); i++) {
            assertTrue(byDeparture.get(i - 1).legs.get(0).segments.get(0).departure.time
                    .compareTo(byDeparture.get(i).legs.get(0).segments.get(0).departure.time) <= 0);
        }

        // the baggage fees panel opens and closes
        AppDriver.click(results, R.id.moreInfo);
        assertTrue(AppDriver.screenText(results).contains("Read Less"));
        AppDriver.click(results, R.id.moreInfo);
        String screen = AppDriver.screenText(results);
        assertTrue(screen.contains("Read More"));
        assertFalse(screen.contains("Read Less"));

        // round trip: both legs in each row, under both dates; the choice goes with its rate
        AppDriver.click(results, R.id.roundtrip);
        screen = AppDriver.screenText(results);
        // In round-trip mode the header shows both dates, joined by " - ".
        assertTrue(screen, screen.contains(shown(search.fromDate) + " - " + shown(search.toDate)));
        AppFlight first = rows(results).get(0);
        assertTrue(screen.contains("Flight " + first.legs.get(0).segments.get(0).number + "\n")
                && screen.contains("Flight " + first.legs.get(1).segments.get(0).number + "\n"));
        AppFlight chosen = rows(results).get(1);
        // List row 2 is rows index 1. The rate sent along must carry that flight's result id.
        AppDriver.tapRow(list(results), 2);
        Intent next = AppDriver.nextStarted(results, FTTPackageSummary.class);
        assertEquals(chosen.id, ((AppFlight) next.getSerializableExtra("flight")).id);
        assertEquals(chosen.resultId, ((AppRate) next.getSerializableExtra("rate")).resultId);
    }
}
