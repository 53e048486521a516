/*
 * Reaches a hotel + flight package summary through search, the first hotel, its button02 and its
 * first room. From there, changeFlight opens the flight list from the summary's change-flight
 * control. The test compares that list with the package's own flight, narrows it with
 * FlightFilterTest.filter, chooses a round trip and starts the summary with it. List access and
 * waiting reuse the FlightOnlyTest helpers, which read android.R.id.list in whichever activity
 * they are given.
 */
package com.dralatia.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralatia.AppDriver;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.FlightFilterActivity;
import com.dralatia.activities.FlightsListActivity;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In a hotel + flight package, the flight is changed from the trip summary. */
@RunWith(RobolectricTestRunner.class)
public class ChangeFlightTest {

    /** A Boston-Denver package: the first hotel, its first room, then the summary's "change flight". */
    static FlightsListActivity changeFlight() {
        final Activity hotels = AppDriver.start(Flows.searchPackage("Boston", "Denver"));
        AppDriver.tapRow(Flows.loadedHotels(hotels), 0);
        // Each step waits for its view to be shown, because hotel details, rooms and the summary
        // appear only after they load.
        AppDriver.waitUntil("the hotel", () -> hotels.findViewById(R.id.button02) != null && hotels.findViewById(R.id.button02).isShown());
        AppDriver.click(hotels, R.id.button02);
        AppDriver.waitUntil("the rooms", () -> FlightOnlyTest.list(hotels) != null && FlightOnlyTest.list(hotels).getChildCount() > 0);
        // The rooms list lives in the same hotels activity. Its first row picks the room that
        // opens the summary.
        AppDriver.tapRow(FlightOnlyTest.list(hotels), 0);

        final FTTPackageSummary summary = AppDriver.follow(hotels, FTTPackageSummary.class);
        AppDriver.waitUntil("the summary", () -> {
            View change = summary.findViewById(R.id.change_flight);
            return change != null && change.isShown();
        });
        AppDriver.click(summary, R.id.change_flight);
        FlightsListActivity flights = AppDriver.follow(summary, FlightsListActivity.class);
        FlightOnlyTest.waitForRows(flights);
        return flights;
    }

    @Test
    public void changingTheFlightListsTheAlternativesAndTheSummaryShowsTheOneChosen() {
        FlightsListActivity flights = changeFlight();
        // The package's flight is looked up by the previous result id stored in preferences, and
        // compared with the list below.
        AppFlight packaged = AppResultData.getInstance().getFlightByResultId(GlobelPrefGetterSetter.getPreviousResultId(flights));

        // every other round trip with the same hotel, priced against the package: the cheapest is the package's
        List<AppFlight> alternatives = FlightOnlyTest.rows(flights);
        // Row 0 is the package's own flight, and it is labelled "Same Price" because the
        // alternatives are priced against it.
        assertEquals(25, alternatives.size());
        assertEquals(packaged.id, alternatives.get(0).id);
        assertTrue(AppDriver.screenText(flights).contains("Same Price"));

        // FlightFilterActivity narrows this list on the device: non-stop outbound legs, all dearer than the package's
        FlightFilterTest.filter(flights, FlightFilterActivity.class, "Non Stop");
        List<AppFlight> nonStop = FlightOnlyTest.rows(flights);
        // Non-stop means the outbound leg has exactly one segment. Each remaining row costs more,
        // which shows as a "+$" difference.
        assertEquals(20, nonStop.size());
        for (AppFlight flight : nonStop) {
            assertEquals(1, flight.legs.get(0).segments.size());
        }
        assertTrue(AppDriver.screenText(flights).contains("+$"));

        // Switching to round trip is needed before choosing. rows() leaves out the header view
        // that tapRow counts, so rows index 2 is list row 3.
        AppDriver.click(flights, R.id.roundtrip);
        AppFlight chosen = FlightOnlyTest.rows(flights).get(2); // a dearer one, not a call-center fare
        AppDriver.tapRow(FlightOnlyTest.list(flights), 3);

        Intent next = AppDriver.nextStarted(flights, FTTPackageSummary.class);
        assertEquals(chosen.id, ((AppFlight) next.getSerializableExtra("flight")).id);
        // The change is recorded in preferences as the new result id, plus a flag stored as the
        // string "true".
        assertEquals(chosen.resultId, GlobelPrefGetterSetter.getResultIdChange(flights));
        assertEquals("true", GlobelPrefGetterSetter.getSPECIALCHEK(flights));

        final Activity summary = AppDriver.start(next);
        // The trailing newline makes the number match whole, so "Flight 12" does not match inside
        // "Flight 123".
        final String outbound = "Flight " + chosen.legs.get(0).segments.get(0).number + "\n";
        AppDriver.waitUntil("the summary with the new flight", () -> AppDriver.screenText(summary).contains(outbound));
        assertFalse(AppDriver.screenText(summary).contains("Flight " + packaged.legs.get(0).segments.get(0).number + "\n"));
    }
}
