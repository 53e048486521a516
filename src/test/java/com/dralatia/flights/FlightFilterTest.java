/*
 * Tests the filter screen that the flight results open. row finds a filter entry by its label, and
 * filter drives the whole round: open, tap, Done, then return the result with returnResult so the
 * results screen gets it. The first test reads the listed choices, filters by one airline, adds a
 * stop count that leaves nothing, and then clears both. The second filters the return list after
 * an outbound has been chosen. Tapping a checked row again unchecks it, which the clearing step
 * relies on.
 */
package com.dralatia.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.AppDriver;
import com.dralatia.R;
import com.dralatia.activities.FlightOnlyActivity;
import com.dralatia.activities.FlightOnlyFilterActivity;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.appResultData.AppFlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The flight filter, on the device, hides the flights it excludes and keeps its choices. */
@RunWith(RobolectricTestRunner.class)
public class FlightFilterTest {

    /** The position of the filter row (or section header) that reads the label. */
    static int row(ListView list, String label) {
        // Headers may come back as TextViews and other rows as plain values, so each is compared
        // by its text.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (String.valueOf(item instanceof TextView ? ((TextView) item).getText() : item).equals(label)) {
                return i;
            }
        }
        // fail throws, so the -1 after it is never returned.
        fail("no filter row " + label);
        return -1;
    }

    /** Opens the filter from the results, taps the rows named, taps Done and hands the result back. */
    static void filter(Activity results, Class<? extends ListActivity> screen, String... taps) {
        AppDriver.click(results, R.id.text_filter);
        // The intent is kept because returnResult needs the request the results screen made.
        Intent request = AppDriver.nextStarted(results, screen);
        ListActivity filter = AppDriver.start(request);
        for (String label : taps) {
            AppDriver.tapRow(filter.getListView(), row(filter.getListView(), label));
        }
        AppDriver.clickText(filter, "Done");
        AppDriver.returnResult(results, request, filter);
    }

    @Test
    public void aFilterHidesTheFlightsItExcludes() {
        FlightOnlyActivity results = FlightOnlyTest.flightResults();

        // the filter lists what the results hold: their airlines, stops, overnight and class
        AppDriver.click(results, R.id.text_filter);
        // This screen is only read and then finished without Done, so no filter is applied to the
        // results yet.
        ListActivity screen = AppDriver.start(AppDriver.nextStarted(results, FlightOnlyFilterActivity.class));
        String rows = AppDriver.screenText(screen);
        for (String label : new String[] {"Airlines", "Coastal Express", "Zenith Air", "Pacifica Airlines", "Stops", "Non Stop", "1 Stop"}) {
            assertTrue(rows, rows.contains(label + "\n"));
        }
        ListView all = screen.getListView();
        // Each option follows its section header directly, so the header's position plus one is
        // its first value.
        assertEquals("No Overnight Flights", all.getItemAtPosition(row(all, "Overnight") + 1));
        assertEquals("Economy", all.getItemAtPosition(row(all, "Class") + 1));
        screen.finish();

        filter(results, FlightOnlyFilterActivity.class, "Pacifica Airlines");
        List<AppFlight> shown = FlightOnlyTest.rows(results);
        // Pacifica Airlines alone leaves 5 flights, and every outbound segment of each is operated
        // by it.
        assertEquals(5, shown.size());
        for (AppFlight flight : shown) {
            for (FlightLegSegment segment : flight.legs.get(0).segments) {
                assertEquals("Pacifica Airlines", segment.getOperatorName());
            }
        }
        assertFalse(AppDriver.screenText(results).contains("Coastal Express"));

        // the filter comes back with its choice checked; no non-stop airline has one-stop flights
        AppDriver.click(results, R.id.text_filter);
        Intent request = AppDriver.nextStarted(results, FlightOnlyFilterActivity.class);
        ListActivity again = AppDriver.start(request);
        // The reopened filter shows the earlier choice still checked. Adding "1 Stop" leaves no
        // flights, so choices from different sections must all hold at once.
        assertTrue(again.getListView().isItemChecked(row(again.getListView(), "Pacifica Airlines")));
        AppDriver.tapRow(again.getListView(), row(again.getListView(), "1 Stop"));
        AppDriver.clickText(again, "Done");
        AppDriver.returnResult(results, request, again);
        assertEquals(0, FlightOnlyTest.rows(results).size());
        assertTrue(AppDriver.screenText(results).contains("No flights were found."));

        // unchecking everything brings every flight back
        filter(results, FlightOnlyFilterActivity.class, "Pacifica Airlines", "1 Stop");
        assertEquals(25, FlightOnlyTest.rows(results).size());
        assertFalse(AppDriver.screenText(results).contains("No flights were found."));
    }

    @Test
    public void onTheReturnListTheFilterKeepsTheChosenOutbound() {
        FlightOnlyActivity results = FlightOnlyTest.flightResults();
        AppFlight outbound = FlightOnlyTest.rows(results).get(0);
        // Row 0 is the date header, so row 1 is the first flight; tapping it moves the screen to
        // the return list.
        AppDriver.tapRow(FlightOnlyTest.list(results), 1);

        filter(results, FlightOnlyFilterActivity.class, "Zenith Air");
        List<AppFlight> shown = FlightOnlyTest.rows(results);
        // Each row shown keeps the chosen outbound leg and has a Zenith Air return.
        assertEquals(2, shown.size()); // Zenith Air flies back twice a day
        for (AppFlight flight : shown) {
            assertEquals(outbound.legs.get(0).id, flight.legs.get(0).id);
            assertEquals("Zenith Air", flight.legs.get(1).segments.get(0).getOperatorName());
        }
    }
}
