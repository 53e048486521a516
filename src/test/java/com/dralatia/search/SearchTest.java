/*
 * Robolectric tests that drive the search form as a user would and check where each search goes.
 * Most tests open the form through a home-screen button with Flows, fill in places, dates and
 * pickers, and submit. They then check which activity the returned intent names and what
 * GlobelPrefGetterSetter saved. The Flows.searchX shortcuts return only the next intent, so those
 * tests read the saved search back through the activity left in Flows.lastSearch. Other tests
 * cover the form's own error list, a server error alert, the fatal-error route home, and the
 * nearest-airport suggestion from a faked network location fix.
 */
package com.dralatia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dralatia.AppDriver;
import com.dralatia.BIApplication;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.FlightOnlyActivity;
import com.dralatia.activities.HomeActivity;
import com.dralatia.activities.HotelResultActivityPhone;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.Search;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.views.FTTDateTimePickerEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Searching from the home screen's choices, the form's checks and the server's errors. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void hotelSearchOpensHotelResults() {
        SearchActivity search = Flows.openSearch(R.id.home_hotel_search);
        Flows.pickLocation(search, R.id.et_search_hotel_location, "Bos", "Boston");
        Flows.pickDates(search, Flows.daysFromToday(20), Flows.daysFromToday(23));
        View form = search.getWindow().getDecorView();
        // The first tap on Rooms + adds a second room, which the screen text then names as "Room
        // 2".
        plus(form, R.id.search_rooms_picker);
        assertTrue(AppDriver.screenText(search).contains("Room 2"));
        plus(form, R.id.search_rooms_picker);
        // Room three's adults and children pickers are looked up inside its own row, because each
        // room row reuses the same picker ids.
        View roomThree = search.findViewById(R.id.search_room_three);
        plus(roomThree, R.id.room_row_adults_picker);
        plus(roomThree, R.id.room_row_children_picker);
        // The one child added to room three gets age 4 from the first entry of that room's
        // child-age list, which the stored ages below expect.
        Flows.pickNumber(((ViewGroup) search.findViewById(R.id.ll_room_three_child_age_list)).getChildAt(0), 4);
        // a tap on Rooms + at its maximum leaves the third room as it was
        plus(form, R.id.search_rooms_picker);

        Intent next = Flows.submit(search);

        assertEquals(HotelResultActivityPhone.class.getName(), next.getComponent().getClassName());
        // The submitted search is read back from preferences, not from the form, so these checks
        // cover what later screens will load.
        Search stored = GlobelPrefGetterSetter.getSearchObj(search);
        assertEquals("HOTEL", stored.tripType);
        assertEquals("Boston, MA", stored.search);
        assertEquals(3, stored.rooms.size());
        assertEquals(3, stored.rooms.get(2).adults);
        assertEquals(Arrays.asList(4), stored.rooms.get(2).ages);
        // Room three reaches 3 adults after one tap, so a total of 7 fits two adults in each of
        // the other rooms: 2 + 2 + 3.
        assertEquals(7, stored.adults);
        // Check-in 20 days out and check-out 23 days out give 23 - 20 = 3 nights.
        assertEquals(3, stored.nights);
        // the nights the form itself sent
        assertEquals(3, ((Search) ReflectionHelpers.getField(search, "currentSearch")).nights);
        // The saved search id must be the id of the saved search object, or the two preferences
        // would describe different searches.
        assertEquals(stored.id, GlobelPrefGetterSetter.getSearchId(search));
        assertEquals("hotel", GlobelPrefGetterSetter.getCheckOutType(search));
    }

    @Test
    public void flightSearchOpensFlightResults() {
        Intent next = Flows.searchFlights("Boston", "Denver");

        assertEquals(FlightOnlyActivity.class.getName(), next.getComponent().getClassName());
        Search stored = GlobelPrefGetterSetter.getSearchObj(Flows.lastSearch);
        assertEquals("FLIGHT", stored.tripType);
        // The places were given as city names but are stored as airport codes.
        assertEquals("BOS", stored.fromLocation);
        assertEquals("DEN", stored.toLocation);
        assertEquals("flight", GlobelPrefGetterSetter.getCheckOutType(Flows.lastSearch));
        // A flight-only search saves "F" as its summary package type, next to the checkout type
        // "flight".
        assertEquals("F", GlobelPrefGetterSetter.getPackageTypeForSummery(Flows.lastSearch));
    }

    @Test
    public void hotelFlightSearchOpensPackageResults() {
        Intent next = Flows.searchPackage("Boston", "Las Vegas");

        assertEquals(HotelResultActivityPhone.class.getName(), next.getComponent().getClassName());
        // A hotel + flight search goes to the hotel results screen and is told apart only by the
        // saved package type "hf".
        assertEquals("hf", GlobelPrefGetterSetter.getPackageType(Flows.lastSearch));
        assertEquals("LAS", GlobelPrefGetterSetter.getSearchObj(Flows.lastSearch).toLocation);
        assertEquals("package", GlobelPrefGetterSetter.getCheckOutType(Flows.lastSearch));
    }

    /** The car needs a hotel; its pick-up airports come from the hotel place, its times in 30-minute steps. */
    @Test
    public void hotelCarSearchTakesPickupTimesAndDriver() {
        SearchActivity search = Flows.openSearch(R.id.home_hotel_search);
        // Turning the car on changes the form's heading, which the next line checks.
        AppDriver.click(search, R.id.search_car_toggle);
        assertTrue(AppDriver.screenText(search).contains("Search for Hotel + Car"));
        Flows.pickLocation(search, R.id.et_search_hotel_location, "New York", "New York");
        TextView pickup = (TextView) search.findViewById(R.id.et_car_pickup_location);
        // The pick-up field fills in by itself after the hotel place is chosen, so the test waits
        // until its default ends in the JFK code.
        AppDriver.waitUntil("the pick-up airports", () -> pickup.getText().toString().endsWith("(JFK)"));
        AppDriver.click(search, R.id.et_car_pickup_location);
        AlertDialog airports = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two airports are offered for this place, and item 1 is the one shown afterwards as LGA.
        assertEquals(2, airports.getListView().getAdapter().getCount());
        shadowOf(airports).clickOnItem(1);
        assertEquals("New York, NY (LGA)", pickup.getText().toString());

        ((FTTDateTimePickerEditText) search.findViewById(R.id.search_car_pickup_time)).btTouchArea.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's TimePicker is reached through its private field so that hour and minute can
        // be set directly.
        TimePicker picker = ReflectionHelpers.getField(time, "mTimePicker");
        // Hour 14 with the second slot of each hour (0 and 30 minutes) gives 14:30, shown as 2:30
        // PM.
        picker.setHour(14);
        picker.setMinute(1); // the second half-hour slot
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.screenText(search).contains("2:30 PM"));
        // The driver-age choice at index 3 is the one the stored search below expects as age 61.
        Flows.pickDriverAge(search, 3);

        Flows.submit(search);

        Search stored = GlobelPrefGetterSetter.getSearchObj(search);
        assertEquals("hc", stored.packageType);
        // The car's pick-up airport becomes the stored To location, so the LGA chosen above is
        // what is sent.
        assertEquals("LGA", stored.toLocation);
        assertEquals("2:30 PM", stored.carFromTime);
        assertEquals(61, stored.driverAge);

        // rebuilt from saved state after the process ended, the picker is closed, not shown blank
        AppDriver.click(search, R.id.et_car_pickup_location);
        Bundle saved = new Bundle();
        // onSaveInstanceState is called through reflection while the airport picker is open, so
        // the saved bundle reflects an open dialog.
        ReflectionHelpers.callInstanceMethod(search, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        // A new activity is built from the same intent and restored from that bundle, like a
        // screen recreated after its process ended.
        ActivityController<SearchActivity> rebuilt = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup(saved);
        assertNull(rebuilt.get().getFragmentManager().findFragmentByTag("dialog"));
        // The rebuilt activity is taken through the rest of its lifecycle so it does not outlast
        // the test.
        rebuilt.pause().stop().destroy();
    }

    @Test
    public void hotelFlightCarSearchOpensPackageResults() {
        Intent next = Flows.searchHotelFlightCar("New York", "Denver");

        assertEquals(HotelResultActivityPhone.class.getName(), next.getComponent().getClassName());
        Search stored = GlobelPrefGetterSetter.getSearchObj(Flows.lastSearch);
        assertEquals("hfc", stored.packageType);
        // No driver age was chosen on this route, so 25 is the age the form stores by default.
        assertEquals(25, stored.driverAge);
        assertEquals("HFC", GlobelPrefGetterSetter.getPackageTypeForSummery(Flows.lastSearch));
    }

    /** The form's own checks show in its list and nothing is sent. */
    @Test
    public void formShowsItsChecks() {
        SearchActivity search = Flows.openSearch(R.id.home_flight_search);
        // On a flight-only form the car toggle does not stay on, and the assertion's message gives
        // the reason.
        AppDriver.click(search, R.id.search_car_toggle);
        assertFalse("a car needs a hotel", ((ToggleButton) search.findViewById(R.id.search_car_toggle)).isChecked());
        // Each message is on its own line, in the order the form checks the fields.
        assertEquals("Please enter a From location.\nPlease enter a To location.", submitForErrors(search));

        ((TextView) search.findViewById(R.id.et_search_from_location)).setText("Bo");
        Flows.pickLocation(search, R.id.et_search_to_location, "Denver", "Denver");
        // One child is added with no age set, which gives the Child's Age error.
        plus(search.getWindow().getDecorView(), R.id.search_children_picker);
        assertEquals("Please enter a suggestion for the From location.\nPlease enter each Child's Age.",
                submitForErrors(search));

        Flows.pickLocation(search, R.id.et_search_from_location, "Boston", "Boston");
        // With the hotel and then the car turned on, the child-age message names the room, and the
        // driver's age becomes required.
        AppDriver.click(search, R.id.search_hotel_toggle);
        AppDriver.click(search, R.id.search_car_toggle);
        assertEquals("Please enter a Child #1 Age in Room #1.\nPlease enter the Driver's Age (min: 21).",
                submitForErrors(search));
        // None of the failed submits started another screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** The server's message shows in the error alert; the form stays and can be used again. */
    @Test
    public void serverErrorShowsItsMessage() {
        SearchActivity search = Flows.openSearch(R.id.home_flight_search);
        // Both places are New York airports, and the test expects the server to answer with its
        // same-locations message.
        Flows.pickLocation(search, R.id.et_search_from_location, "JFK", "New York, NY (JFK)");
        Flows.pickLocation(search, R.id.et_search_to_location, "LGA", "New York, NY (LGA)");

        AppDriver.click(search, R.id.button);
        // Each check runs the main looper 100 ms forward, so the delayed server reply and its
        // dialog fragment tagged "dialog" can arrive.
        AppDriver.waitUntil("the error alert", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return search.getFragmentManager().findFragmentByTag("dialog") != null;
        });

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bookit.com", shadowOf(alert).getTitle().toString());
        assertEquals("From and To locations cannot be the same.", shadowOf(alert).getMessage().toString());
        // After OK the form must neither move on nor keep its progress dialog, so it can be used
        // again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertNull(shadowOf(search).getNextStartedActivity());
        // The progress dialog counts as gone if the field was never set or the dialog is not
        // showing.
        assertFalse("the spinner is gone", ReflectionHelpers.<Dialog>getField(search, "gettingInfoProgressDialog") != null
                && ReflectionHelpers.<Dialog>getField(search, "gettingInfoProgressDialog").isShowing());

        // a fatal code the API names sends the user home to search again
        assertTrue(ErrorHelper.processFatalErrors(search, FTTRestAPI.BookItErrorCodeInvalidSearchID));
        Intent home = AppDriver.nextStarted(search, HomeActivity.class);
        assertEquals("A fatal error has occurred. Please search again.", home.getStringExtra("aFatalErrorOccurred"));
    }

    /** With location allowed, the airport nearest the last network fix tops the From suggestions. */
    @Test
    public void nearestAirportIsOffered() {
        Context app = AppDriver.context();
        // The coarse location permission is granted first, or the app could not read the fix set
        // next.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates lie near Denver, so DEN is the airport expected at the top of the
        // list.
        fix.setLatitude(39.74);
        fix.setLongitude(-104.99);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        SearchActivity search = Flows.openSearch(R.id.home_flight_search);
        // The test waits until the app has saved a location in its member settings, which shows
        // the fix was read.
        AppDriver.waitUntil("the nearest airport", () -> !BIApplication.getMemberSettings().getString("lastKnownGpsLocation", "").isEmpty());
        // Clicking the From field shows its suggestions before one is tapped.
        search.findViewById(R.id.et_search_from_location).performClick();
        Flows.tapSuggestion(search, R.id.et_search_from_location, "Denver, CO (DEN)");

        assertEquals("Denver, CO (DEN)", ((TextView) search.findViewById(R.id.et_search_from_location)).getText().toString());
    }

    /**
     * Finds the picker by id inside the given root (the whole form or one room row), taps its +
     * button and runs pending work so the form updates before the next check.
     */
    private static void plus(View screen, int picker) {
        screen.findViewById(picker).findViewById(R.id.BIPlusMinus_bt_plus).performClick();
        AppDriver.idle();
    }

    /**
     * Submits with the form's button and expects its error list to be shown. It returns the list's
     * text, so callers compare all the messages at once.
     */
    private static String submitForErrors(SearchActivity search) {
        AppDriver.click(search, R.id.button);
        TextView errors = (TextView) search.findViewById(R.id.tv_search_error_list);
        assertEquals(View.VISIBLE, errors.getVisibility());
        return errors.getText().toString();
    }
}
