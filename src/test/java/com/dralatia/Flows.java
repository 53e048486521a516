package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralatia.activities.SearchActivity;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * The search steps the job tests share, done as a user does them: from the launcher through the
 * home screen's choice and the search form (typing into the location fields and tapping a
 * suggestion, the calendars, the driver-age dialog) to the search button. The searchX methods
 * return the Intent of the results screen the search started; AppDriver.start(intent) opens it.
 */
public final class Flows {

    /** The search form the last searchX call filled in. */
    public static SearchActivity lastSearch;

    private Flows() {
    }

    /** Hotel only, in the city typed (e.g. "Denver"), today for one night. */
    public static Intent searchHotels(String city) {
        SearchActivity search = openSearch(R.id.home_hotel_search);
        pickLocation(search, R.id.et_search_hotel_location, city, city);
        return submit(search);
    }

    /** Flight only, round trip between the places typed (e.g. "Boston", "Denver"), tomorrow for one night. */
    public static Intent searchFlights(String from, String to) {
        SearchActivity search = openSearch(R.id.home_flight_search);
        pickFlightPlaces(search, from, to);
        return submit(search);
    }

    /** Hotel + flight package, tomorrow for one night. */
    public static Intent searchPackage(String from, String to) {
        SearchActivity search = openSearch(R.id.home_package_search);
        pickFlightPlaces(search, from, to);
        return submit(search);
    }

    /** Hotel + car package: the hotel choice with the car added, a driver of 25, pick-up at the first airport offered. */
    public static Intent searchHotelCar(String city) {
        SearchActivity search = openSearch(R.id.home_hotel_search);
        AppDriver.click(search, R.id.search_car_toggle);
        pickLocation(search, R.id.et_search_hotel_location, city, city);
        final TextView pickup = (TextView) search.findViewById(R.id.et_car_pickup_location);
        AppDriver.waitUntil("a car pick-up location", () -> pickup.getTag() != null && pickup.getText().length() > 0);
        pickDriverAge(search, 2);
        return submit(search);
    }

    /** Hotel + flight + car package: the hotel + flight choice with the car added and a driver of 25. */
    public static Intent searchHotelFlightCar(String from, String to) {
        SearchActivity search = openSearch(R.id.home_package_search);
        AppDriver.click(search, R.id.search_car_toggle);
        pickFlightPlaces(search, from, to);
        pickDriverAge(search, 2);
        return submit(search);
    }

    /**
     * The hotel results' list once a round of loading is over: the hotels arrive in batches and
     * are sorted again as each comes, so rows are only tapped when the spinner and footer are gone.
     */
    public static ListView loadedHotels(final android.app.Activity results) {
        final ListView list = (ListView) results.findViewById(R.id.searchresultlistview);
        AppDriver.waitUntil("the hotels", () -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount()
                && list.getFooterViewsCount() == 0 && results.findViewById(R.id.pb_spinner_loader).getVisibility() != View.VISIBLE);
        return list;
    }

    /**
     * Launches the app and taps a home-screen choice (R.id.home_hotel_search,
     * home_flight_search or home_package_search); returns the search form it opened.
     */
    public static SearchActivity openSearch(int homeChoice) {
        android.app.Activity home = AppDriver.launch();
        AppDriver.click(home, homeChoice);
        SearchActivity search = AppDriver.follow(home, SearchActivity.class);
        lastSearch = search;
        return search;
    }

    public static void pickFlightPlaces(SearchActivity search, String from, String to) {
        pickLocation(search, R.id.et_search_from_location, from, from);
        pickLocation(search, R.id.et_search_to_location, to, to);
    }

    /**
     * Types into a location field, waits for the server's suggestions and taps the first one that
     * starts with choice.
     */
    public static void pickLocation(SearchActivity search, int field, String typed, final String choice) {
        final AutoCompleteTextView view = (AutoCompleteTextView) search.findViewById(field);
        assertEquals("the field is shown", View.VISIBLE, view.getVisibility());
        view.requestFocus();
        view.setText(typed);
        tapSuggestion(search, field, choice);
    }

    /** Waits for the field's suggestion list to show and taps the first entry that starts with choice. */
    public static void tapSuggestion(SearchActivity search, int field, final String choice) {
        final AutoCompleteTextView view = (AutoCompleteTextView) search.findViewById(field);
        AppDriver.waitUntil("a suggestion " + choice, () -> view.isPopupShowing() && position(view.getAdapter(), choice) >= 0);
        int position = position(view.getAdapter(), choice);
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).getListView();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    private static int position(ListAdapter adapter, String choice) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).startsWith(choice)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the check-in (departure) field and its day, then the check-out (return) field and its day. */
    public static void pickDates(SearchActivity search, Date from, Date to) {
        View departure = search.findViewById(R.id.search_from_date);
        ((com.dralatia.views.FTTDateTimePickerEditText) departure).btTouchArea.performClick();
        tapDay((CalendarPickerView) search.findViewById(R.id.search_from_date_calendar), from);
        View back = search.findViewById(R.id.search_to_date);
        ((com.dralatia.views.FTTDateTimePickerEditText) back).btTouchArea.performClick();
        tapDay((CalendarPickerView) search.findViewById(R.id.search_to_date_calendar), to);
        AppDriver.idle();
    }

    /** Days from today to the next given weekday (Calendar.MONDAY...), 1 to 7. */
    public static int daysUntil(int weekday) {
        int days = (weekday - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        return days == 0 ? 7 : days;
    }

    /** A date the given number of days from today. */
    public static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static void tapDay(CalendarPickerView calendar, Date day) {
        assertEquals("the calendar is open", View.VISIBLE, ((View) calendar.getParent()).getVisibility());
        ListAdapter months = calendar.getAdapter();
        for (int m = 0; m < months.getCount(); m++) {
            CalendarCellView cell = findCell(months.getView(m, null, calendar), day);
            if (cell != null) {
                cell.performClick();
                AppDriver.idle();
                return;
            }
        }
        fail("no selectable day " + day + " in the calendar");
    }

    private static CalendarCellView findCell(View view, Date day) {
        if (view instanceof CalendarCellView) {
            Object cell = view.getTag();
            if (cell == null) {
                return null;
            }
            try {
                Method date = cell.getClass().getMethod("getDate");
                Method current = cell.getClass().getMethod("isCurrentMonth");
                Method selectable = cell.getClass().getMethod("isSelectable");
                date.setAccessible(true);
                current.setAccessible(true);
                selectable.setAccessible(true);
                if ((Boolean) current.invoke(cell) && (Boolean) selectable.invoke(cell)
                        && sameDay((Date) date.invoke(cell), day)) {
                    return (CalendarCellView) view;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarCellView found = findCell(group.getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar x = Calendar.getInstance();
        x.setTime(a);
        Calendar y = Calendar.getInstance();
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /** Taps the driver's-age row and selects an entry: 0 not specified, 1 is 21, 2 is 25, 3 is 61. */
    public static void pickDriverAge(SearchActivity search, int index) {
        pickNumber(search.findViewById(R.id.search_car_driver_age), index);
    }

    /** Taps a field that opens a number dialog (the driver's or a child's age) and selects an entry. */
    public static void pickNumber(View field, int index) {
        field.performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the number dialog", dialog);
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        picker.setValue(index);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Taps Search and waits for the next screen to be started; returns its Intent. Fails with the
     * form's messages if it shows them instead.
     */
    public static Intent submit(final SearchActivity search) {
        final TextView errors = (TextView) search.findViewById(R.id.tv_search_error_list);
        AppDriver.click(search, R.id.button);
        AppDriver.waitUntil("the search to finish", () -> {
            // error alerts come up after a second (ErrorDialog)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(search).peekNextStartedActivity() != null || errors.getVisibility() == View.VISIBLE
                    || alertShown();
        });
        Intent next = shadowOf(search).getNextStartedActivity();
        if (next == null) {
            Dialog alert = ShadowDialog.getLatestDialog();
            fail("the search started no screen; the form shows: " + errors.getText()
                    + (alertShown() ? " / alert: " + shadowOf((AlertDialog) alert).getMessage() : ""));
        }
        return next;
    }

    /** An alert other than the progress spinner is up. */
    private static boolean alertShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
    }
}
