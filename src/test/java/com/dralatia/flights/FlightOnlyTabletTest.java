/*
 * Runs the flight-only search under a large landscape configuration, where the results hold the
 * outbound and return lists in two fragments tagged "OUTBOUND_FLIGHT" and "RETURN_FLIGHT". list
 * finds a fragment by its tag and reads the list from its view, so the fragment's view must
 * already exist.
 */
package com.dralatia.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralatia.AppDriver;
import com.dralatia.R;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.FlightOnlyActivity;
import com.dralatia.data.appResultData.AppFlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A flight-only search on a tablet: outbound list on the left, the return list beside it, the choice confirmed with Book It. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class FlightOnlyTabletTest {

    private static ListView list(FlightOnlyActivity results, String leg) {
        Fragment fragment = results.getFragmentManager().findFragmentByTag(leg);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void bothLegsSideBySide() {
        FlightOnlyActivity results = FlightOnlyTest.flightResults();
        assertTrue(AppDriver.screenText(results).contains("Select a flight from the list."));

        ListView outbound = list(results, "OUTBOUND_FLIGHT");
        // Position 0 is the header, so position 1 is the first flight; it is read before the tap
        // changes the screen.
        AppFlight first = (AppFlight) outbound.getItemAtPosition(1);
        AppDriver.tapRow(outbound, 1);

        // the chosen outbound stays on the left; the right pane lists the returns that go with it
        final ListView returns = list(results, "RETURN_FLIGHT");
        AppDriver.waitUntil("the returns", () -> returns.getAdapter() != null && returns.getCount() > 1);
        // Header views are subtracted, leaving the 5 returns that match the chosen outbound.
        assertEquals(5, returns.getCount() - returns.getHeaderViewsCount());
        String screen = AppDriver.screenText(results);
        assertTrue(screen.contains("Show All Flights") && !screen.contains("Select a flight from the list."));

        AppFlight chosen = (AppFlight) returns.getItemAtPosition(2);
        AppDriver.tapRow(returns, 2);
        // Book It lives in the return fragment's view and is clicked directly after checking that
        // it is shown.
        View bookIt = results.getFragmentManager().findFragmentByTag("RETURN_FLIGHT").getView().findViewById(R.id.btn_bookit);
        assertTrue(bookIt.isShown());
        bookIt.performClick();

        Intent next = AppDriver.nextStarted(results, FTTPackageSummary.class);
        AppFlight sent = (AppFlight) next.getSerializableExtra("flight");
        // The flight sent on pairs the first outbound's leg 0 with the chosen return's leg 1.
        assertEquals(first.legs.get(0).id, sent.legs.get(0).id);
        assertEquals(chosen.legs.get(1).id, sent.legs.get(1).id);
    }
}
