/*
 * Robolectric tests of the summary screen reached by picking a room, and of changing the package's
 * hotel or car from it. chooseRoom drives a results screen through a hotel and a room, builds the
 * summary from the intent it started, and waits until no itinerary load is running. Change tests
 * follow the system's order: openChange pauses and stops the summary once its change screen is
 * started, closeFinished destroys a screen that finished itself, and returnTo restarts and resumes
 * the summary. Prices are compared as digits only, the total the summary's itinerary holds against
 * the one on screen.
 */
package com.dralatia.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NavUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.AppDriver;
import com.dralatia.Flows;
import com.dralatia.activities.BookingActivity;
import com.dralatia.activities.CarActivity;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.HotelMapDetailActivity;
import com.dralatia.activities.HotelFilterActivityChange;
import com.dralatia.activities.HotelResultActivityPhoneChange;
import com.dralatia.activities.R;
import com.dralatia.activities.ReviewActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.fragments.GetItineraryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The trip summary after a room is chosen, and changing the hotel or the car
 * of a package from it, against the BookIt replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Test
    public void roomChoiceShowsTheHotelRoomAndTheTotalTheServerPriced() {
        // Hotel 0 and its room 0 are taken from a Denver hotel-only search.
        ActivityController<FTTPackageSummary> summary = chooseRoom(Flows.searchHotels("Denver"), 0, 0);
        FTTPackageSummary screen = summary.get();
        String text = AppDriver.screenText(screen);
        assertTrue(text, text.contains("Summary") && text.contains("SELECTED HOTEL"));
        assertTrue(text, text.contains("Larimer Square Hotel") && text.contains("King Room"));
        // Both totals are reduced to digits, so "$1,234.56" and "1234.56" both become "123456" and
        // formatting does not matter.
        assertEquals(serverTotal(screen), shownTotal(screen));

        // the price heading opens the breakdown: a row per guest, then the taxes
        assertFalse(text, text.contains("Taxes & Fees:"));
        AppDriver.click(screen, R.id.click_view);
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.breakdowncontainer);
        // Following the comment above, three rows stand for two guest rows and the taxes row.
        assertEquals(3, rows.getChildCount());
        assertTrue(AppDriver.screenText(screen).contains("Taxes & Fees:"));

        AppDriver.click(screen, R.id.continue_btn);
        // Continue leads on to the booking screen.
        AppDriver.nextStarted(screen, BookingActivity.class);
    }

    @Test
    public void changingTheHotelOfAPackageShowsTheNewHotelAndTotal() {
        ActivityController<FTTPackageSummary> summary = chooseRoom(Flows.searchPackage("Boston", "Denver"), 0, 0);
        FTTPackageSummary screen = summary.get();
        String before = AppDriver.screenText(screen);
        assertTrue(before, before.contains("PACKAGE INCLUDES THIS HOTEL") && before.contains("Larimer Square Hotel"));
        assertTrue(before, before.contains("PACKAGE INCLUDES THIS FLIGHT") && before.contains("Boston (BOS)"));
        // The old total is kept to check that changing the hotel repriced the package.
        String oldTotal = shownTotal(screen);

        ActivityController<? extends Activity> change = openChange(summary, R.id.change_hotel, HotelResultActivityPhoneChange.class);
        // the change screen's filter: a tap on its ratings header, above the rows, picks nothing
        AppDriver.click(change.get(), R.id.text_filter);
        // The filter screen is started from the intent the change screen sent, and the test waits
        // until its list has more than two rows.
        final HotelFilterActivityChange filter = AppDriver.start(AppDriver.nextStarted(change.get(), HotelFilterActivityChange.class));
        AppDriver.waitUntil("the filter rows", () -> filter.getListView().getCount() > 2);
        AppDriver.tapRow(filter.getListView(), 0);
        // The filter is closed without applying anything, so the change screen still lists the
        // same hotels.
        filter.finish();
        // Room 0 of the second hotel in the change screen's list, which differs from the original
        // hotel.
        String hotel = pickRoom(change, 1, 0);
        returnTo(summary);

        String after = AppDriver.screenText(screen);
        // The new hotel replaces the old one, while the flight part of the package stays.
        assertTrue(after, after.contains(hotel) && !after.contains("Larimer Square Hotel"));
        assertTrue(after, after.contains("Boston (BOS)"));
        assertEquals(serverTotal(screen), shownTotal(screen));
        // A different hotel must give a different total.
        assertFalse(oldTotal.equals(shownTotal(screen)));

        // Back from a package goes up (NavUtils) to the parent the manifest names: the search form
        screen.onBackPressed();
        // The parent comes from the manifest through NavUtils, so this checks that declaration,
        // not the back press above.
        assertEquals(SearchActivity.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
    }

    @Test
    public void changingTheCarShowsTheNewCar() {
        ActivityController<FTTPackageSummary> summary = chooseRoom(Flows.searchHotelCar("Orlando"), 0, 0);
        FTTPackageSummary screen = summary.get();
        String before = AppDriver.screenText(screen);
        // This Orlando search first carries an economy car.
        assertTrue(before, before.contains("Nissan Versa or similar") && before.contains("Economy"));

        ActivityController<? extends Activity> carScreen = openChange(summary, R.id.change_car, CarActivity.class);
        final Activity cars = carScreen.get();
        final ListView list = (ListView) cars.findViewById(R.id.listview);
        // The test waits until the list has an adapter and more than one row laid out, because the
        // rows below are read as child views.
        AppDriver.waitUntil("the cars", () -> list.getAdapter() != null && list.getChildCount() > 1);
        String offered = AppDriver.screenText(cars);
        // each car is priced against the package as it stands
        assertTrue(offered, offered.contains("Same Price") && offered.contains("+$"));
        assertTrue(offered, offered.contains("Toyota Corolla or similar"));

        // getChildAt counts the rows laid out on screen, so 1 is the second visible row, not
        // adapter position 1.
        list.getChildAt(1).findViewById(R.id.car_select).performClick();
        // Choosing a car starts the summary again with the choice in the intent, and the car
        // screen finishes.
        Intent back = AppDriver.nextStarted(cars, FTTPackageSummary.class);
        closeFinished(carScreen);
        // singleTask: the summary underneath takes the intent
        summary.newIntent(back);
        returnTo(summary);

        String after = AppDriver.screenText(screen);
        assertTrue(after, after.contains("Toyota Corolla or similar") && after.contains("Compact"));
        assertFalse(after, after.contains("Nissan Versa"));
        assertEquals(serverTotal(screen), shownTotal(screen));
    }

    @Test
    public void theChangeScreenShowsTheBrowsedHotelAndBackingOutKeepsTheSummary() {
        ActivityController<FTTPackageSummary> summary = chooseRoom(Flows.searchPackage("Boston", "Denver"), 0, 0);
        FTTPackageSummary screen = summary.get();
        String before = AppDriver.screenText(screen);
        // The itinerary object is kept so that its identity can be checked after backing out.
        Object itinerary = ReflectionHelpers.getField(screen, "itineraryOfActivity");

        ActivityController<? extends Activity> changeScreen = openChange(summary, R.id.change_hotel, HotelResultActivityPhoneChange.class);
        Activity change = changeScreen.get();
        // Hotel 1 of the change list is opened, which is a different hotel from the one in the
        // summary.
        assertEquals("Runway Suites Denver Airport", openHotel(change, 1));

        AppDriver.click(change, R.id.hotel_review_count);
        final Activity reviews = AppDriver.start(AppDriver.nextStarted(change, ReviewActivity.class));
        AppDriver.waitUntil("the reviews", () -> AppDriver.screenText(reviews).contains("Priya N."));
        // The waited-for review appears and another is absent, so the reviews shown belong to the
        // browsed hotel.
        assertFalse(AppDriver.screenText(reviews).contains("Maria G."));

        AppDriver.click(change, R.id.hotel_details_view_map);
        Activity map = AppDriver.start(AppDriver.nextStarted(change, HotelMapDetailActivity.class));
        // A navigation activity with a VIEW filter for the navigation scheme is registered so the
        // full-map intent has something to resolve to.
        ComponentName navigation = new ComponentName("maps.app", "maps.app.Navigation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(navigation);
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(navigation, filter);
        ((HotelMapDetailActivity) map).onClickFullMap(null);
        // The intent carries the browsed hotel's coordinates, not the summary's hotel.
        assertEquals("google.navigation:q=39.823,-104.773", shadowOf(map).getNextStartedActivity().getDataString());

        // Back out of the change screen without a room: the summary stays as it was
        while (!change.isFinishing()) {
            change.onBackPressed();
            AppDriver.idle();
        }
        closeFinished(changeScreen);
        returnTo(summary);
        assertEquals(before, AppDriver.screenText(screen));
        // The same object must remain: backing out did not load or replace the itinerary.
        assertTrue(itinerary == ReflectionHelpers.getField(screen, "itineraryOfActivity"));
    }

    @Test
    public void aCallCenterFlightIsBookedByPhone() {
        final ActivityController<? extends Activity> results = open(Flows.searchFlights("Boston", "Denver"));
        // The round-trip tab is chosen before the list is read.
        AppDriver.click(results.get(), R.id.roundtrip);
        final ListView list = (ListView) results.get().findViewById(android.R.id.list);
        AppDriver.waitUntil("the round trips", () -> list.getAdapter() != null && list.getCount() > 1);
        // The scan starts after the header rows and stops at the first flight marked restricted.
        int restricted = list.getHeaderViewsCount();
        while (!((AppFlight) list.getItemAtPosition(restricted)).restricted) {
            restricted++;
        }
        // The list is scrolled to that row before it is tapped.
        list.setSelection(restricted);
        AppDriver.idle();
        AppDriver.tapRow(list, restricted);
        Intent intent = AppDriver.nextStarted(results.get(), FTTPackageSummary.class);
        closeFinished(results);
        FTTPackageSummary screen = Robolectric.buildActivity(FTTPackageSummary.class, intent).setup().get();
        waitForItinerary();

        String text = AppDriver.screenText(screen);
        assertTrue(text, text.contains("SELECTED FLIGHT") && text.contains("Call Center Exclusive Flight"));
        // A restricted flight hides Continue and offers booking by phone.
        assertFalse(screen.findViewById(R.id.continue_btn).isShown());
        AppDriver.clickText(screen, "Call to Book");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses the toll-free number from the app's string resources.
        assertEquals("tel:" + screen.getString(R.string.toll_free_number), dial.getDataString());
    }

    /** Taps a hotel in the results, Select Hotel, then a room; opens the summary it starts. */
    static ActivityController<FTTPackageSummary> chooseRoom(Intent resultsScreen, int hotel, int room) {
        // open builds the results screen and runs its pending work before the room is picked.
        ActivityController<? extends Activity> results = open(resultsScreen);
        pickRoom(results, hotel, room);
        Intent intent = AppDriver.nextStarted(results.get(), FTTPackageSummary.class);
        ActivityController<FTTPackageSummary> summary = Robolectric.buildActivity(FTTPackageSummary.class, intent).setup();
        // The summary loads its itinerary after setup, so the caller gets it only once no load is
        // running.
        waitForItinerary();
        return summary;
    }

    /** Returns the name of the hotel whose room it chose; the results screen closes then. */
    static String pickRoom(ActivityController<? extends Activity> screen, int hotel, int room) {
        Activity results = screen.get();
        String name = openHotel(results, hotel);
        // button02 is the Select Hotel button of the open hotel detail, which then lists the
        // rooms.
        AppDriver.click(results, R.id.button02);
        shadowOf((ListView) results.findViewById(android.R.id.list)).performItemClick(room);
        AppDriver.idle();
        // Picking a room must finish the results screen, and closeFinished fails the test if it
        // does not.
        closeFinished(screen);
        return name;
    }

    /** Taps a hotel in the results and waits for its detail; returns its name. */
    static String openHotel(final Activity results, int hotel) {
        final ListView list = Flows.loadedHotels(results);
        // Header rows come first, so with one header, hotel 1 is at list position 2.
        int position = hotel + list.getHeaderViewsCount();
        String name = ((AppHotel) list.getItemAtPosition(position)).name;
        AppDriver.tapRow(list, position);
        // The detail counts as open once the Select Hotel button exists and is shown.
        AppDriver.waitUntil("the hotel detail", () -> results.findViewById(R.id.button02) != null
                && results.findViewById(R.id.button02).isShown());
        return name;
    }

    /** Taps a change link of the summary, which goes to the background, and opens the screen it starts. */
    static ActivityController<? extends Activity> openChange(ActivityController<FTTPackageSummary> summary, int link,
                                                           Class<? extends Activity> expected) {
        AppDriver.click(summary.get(), link);
        Intent intent = AppDriver.nextStarted(summary.get(), expected);
        // The summary is paused and stopped only after the click has started the next screen, as
        // the system does when a new screen covers it.
        summary.pause().stop();
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // The activity class is looked up from the intent's component name, so one helper
            // opens any screen the app starts.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            AppDriver.idle();
            return screen;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found turns into an AssertionError, failing the test instead
            // of forcing callers to declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** A screen that finished itself goes away, as the system then destroys it. */
    static void closeFinished(ActivityController<? extends Activity> screen) {
        // The message names the screen, e.g. "CarActivity closes", so a failure shows which screen
        // stayed open.
        assertTrue(screen.get().getClass().getSimpleName() + " closes", screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    static void returnTo(ActivityController<FTTPackageSummary> summary) {
        // Restart then resume, the order the system uses for a stopped activity coming back; then
        // the test waits for any itinerary load this starts.
        summary.restart().resume();
        waitForItinerary();
    }

    static void waitForItinerary() {
        // Done means the static running flag is clear and the latest dialog is not a progress
        // dialog still showing.
        AppDriver.waitUntil("the itinerary", () -> !GetItineraryFragment.isRunning
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The total of the itinerary the server sent back, as digits. */
    static String serverTotal(FTTPackageSummary summary) {
        Itinerary itinerary = ReflectionHelpers.getField(summary, "itineraryOfActivity");
        // The server's display total is stripped to its digits so it can be compared with the
        // on-screen text.
        return itinerary.rates.getDisplayTotal().replaceAll("[^0-9]", "");
    }

    static String shownTotal(FTTPackageSummary summary) {
        // The shown total is read from the new-total text view and reduced to digits the same way.
        return ((TextView) summary.findViewById(R.id.new_total_rate)).getText().toString().replaceAll("[^0-9]", "");
    }
}
