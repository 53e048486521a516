package com.dralatia.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.AppDriver;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.HotelFilterActivity;
import com.dralatia.activities.HotelResultActivityPhone;
import com.dralatia.activities.HotelResultActivityTablet;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.Areas;
import com.dralatia.data.Result;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.gartario.widget.MultiSlider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Hotel results (list, sort, name filter, batches loaded on scroll, no results), the
 * map with "show hotels in this area", and the filter screen, on a phone and on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelResultsTest {

    static final List<String> DENVER = Arrays.asList("Larimer Square Hotel", "Runway Suites Denver Airport", "Cherry Creek Inn");

    /**
     * Searches hotels in the city from the home screen for one Tuesday night (weekday prices), with
     * extra adults added in the one room, and opens the results screen the search started.
     */
    static <T extends FragmentActivity> T results(String city, int extraAdults) {
        SearchActivity search = Flows.openSearch(R.id.home_hotel_search);
        Flows.pickLocation(search, R.id.et_search_hotel_location, city, city);
        int days = Flows.daysUntil(Calendar.TUESDAY);
        Flows.pickDates(search, Flows.daysFromToday(days), Flows.daysFromToday(days + 1));
        for (int i = 0; i < extraAdults; i++) {
            search.findViewById(R.id.search_adults_picker).findViewById(R.id.BIPlusMinus_bt_plus).performClick();
        }
        return AppDriver.startToClose(Flows.submit(search));
    }

    /** The results screen keeps its lists and map in statics: each test destroys the one it opened. */
    @After
    public void leaveTheResults() {
        AppDriver.closeOpened();
    }

    static ListView list(FragmentActivity results) {
        return (ListView) results.findViewById(R.id.searchresultlistview);
    }

    /** The hotels the list holds, in order (the loading footer row left out). */
    static List<String> names(FragmentActivity results) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list(results).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppHotel) {
                names.add(((AppHotel) adapter.getItem(i)).name);
            }
        }
        return names;
    }

    static void waitForHotels(final FragmentActivity results, final int count) {
        AppDriver.waitUntil(count + " hotels", () -> names(results).size() == count
                && results.findViewById(R.id.pb_spinner_loader).getVisibility() != View.VISIBLE);
    }

    /** Where the place is on the map's view for the camera now (Web Mercator, as the map draws). */
    static float[] pointOf(GoogleMap map, View view, double lat, double lon) {
        CameraPosition camera = map.getCameraPosition();
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        return new float[] {
                (float) (view.getWidth() / 2.0 + ((lon - camera.target.longitude) / 360.0) * world),
                (float) (view.getHeight() / 2.0 + (mercatorY(lat) - mercatorY(camera.target.latitude)) * world)};
    }

    static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A finger down at the first point and up at the second: a tap when they are the same, else a drag. */
    static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        AppDriver.idle();
    }

    /** Drags the map so that the place comes to the middle of its view. */
    static void dragTo(GoogleMap map, View view, double lat, double lon) {
        float[] at = pointOf(map, view, lat, lon);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        touch(view, cx, cy, cx + (cx - at[0]), cy + (cy - at[1]));
    }

    static SupportMapFragment mapOf(FragmentActivity results) {
        final SupportMapFragment map = (SupportMapFragment) results.getSupportFragmentManager().findFragmentByTag("Map");
        AppDriver.waitUntil("the map drawn", () -> map.getView() != null && map.getView().getWidth() > 0);
        return map;
    }

    @Test
    public void resultsShowTheServersHotelsAndPricesSortedAndFilteredByName() {
        HotelResultActivityPhone results = results("Denver", 0);
        waitForHotels(results, 3);

        // the server's order (by guest rating) and its nightly prices
        assertEquals(DENVER, names(results));
        String screen = AppDriver.screenText(results);
        assertTrue(screen, screen.contains("Larimer Square Hotel") && screen.indexOf("$189") < screen.indexOf("$99"));

        Spinner sort = (Spinner) results.findViewById(R.id.sort_filter);
        sort.setSelection(1); // Lowest Price
        AppDriver.idle();
        assertEquals(Arrays.asList("Runway Suites Denver Airport", "Cherry Creek Inn", "Larimer Square Hotel"), names(results));
        screen = AppDriver.screenText(results);
        assertTrue(screen, screen.indexOf("$99") < screen.indexOf("$129"));
        sort.setSelection(2); // Highest Price
        AppDriver.idle();
        assertEquals(Arrays.asList("Larimer Square Hotel", "Cherry Creek Inn", "Runway Suites Denver Airport"), names(results));

        // the name box keeps the hotels whose name holds the text, in any case
        ((EditText) results.findViewById(R.id.text_filter1)).setText("CHERRY");
        AppDriver.idle();
        assertEquals(Arrays.asList("Cherry Creek Inn"), names(results));
        ((EditText) results.findViewById(R.id.text_filter1)).setText("");
        AppDriver.idle();
        assertEquals(3, names(results).size());
    }

    /** A hotel's price is its cheapest room's, though a dearer room's result came first. */
    @Test
    public void aHotelsPriceIsItsCheapestRoomsInAnyOrder() {
        AppResultData data = AppResultData.getInstance();
        data.refresh(Result.fromJSON("{\"results\":[" + room("r1", "KNG", 259) + "," + room("r2", "DQQ", 239) + "]}"));
        assertEquals(239, data.getLowPriceForHotel("203").resultsTotal.USD, 0);
        data.clear();
    }

    static String room(String resultId, String roomId, int price) {
        return "{\"id\":\"" + resultId + "\",\"items\":[{\"type\":\"hotel\",\"id\":\"203\",\"rooms\":[{\"id\":\"" + roomId
                + "\"}]}],\"rate\":{\"type\":\"Rate\",\"resultsTotal\":{\"USD\":" + price + "}}}";
    }

    @Test
    public void scrollingToTheEndLoadsTheNextBatch() {
        // Chicago's 12 hotels come from 6 suppliers, 2 each: the first round asks for 5 batches
        HotelResultActivityPhone results = results("Chicago", 0);
        waitForHotels(results, 10);
        assertFalse(names(results).contains("Wrigley Corner Hotel"));

        // down to the last hotel listed, laid out at once so that a hotel is tapped while the
        // next batches load
        ListView list = list(results);
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        AppDriver.tapRow(list, 9);
        AppDriver.idle();
        waitForHotels(results, 12);
        AppDriver.waitUntil("the loading row gone", () -> list.getFooterViewsCount() == 0);
        assertEquals(Arrays.asList("Wrigley Corner Hotel", "Wrigley Budget Inn"), names(results).subList(10, 12));
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppDriver.screenText(results), AppDriver.screenText(results).contains("Wrigley Budget Inn"));
    }

    @Test
    public void aSearchNoHotelCanHoldShowsNoResults() {
        // six adults in one room: no room in Denver takes six
        final HotelResultActivityPhone results = results("Denver", 4);
        AppDriver.waitUntil("the no-results screen", () -> AppDriver.screenText(results).contains("No hotels were found for this search."));
        assertEquals(View.INVISIBLE, results.findViewById(R.id.toggleButton).getVisibility());
        assertEquals(View.INVISIBLE, results.findViewById(R.id.subbar).getVisibility());
        AppDriver.clickText(results, "Back to search");
        assertTrue(results.isFinishing());
    }

    @Test
    public void theFilterNarrowsTheListAndKeepsItsChoice() {
        final HotelResultActivityPhone results = results("Denver", 0);
        waitForHotels(results, 3);

        Intent request = openFilter(results);
        final HotelFilterActivity filter = AppDriver.start(request);
        AppDriver.waitUntil("the amenities and areas", () -> filter.getListView().getCount() > 2);
        // a tap on the ratings header, above the rows, picks nothing
        AppDriver.tapRow(filter.getListView(), 0);
        // the first three of the search's amenities, then its areas, by name, from the server
        ListView rows = filter.getListView();
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (!(rows.getItemAtPosition(i) instanceof View) && rows.getItemAtPosition(i) != null) {
                options.add(rows.getItemAtPosition(i).toString());
            }
        }
        assertEquals(Arrays.asList("Airport Shuttle", "Fitness Center", "Free Breakfast", "Airport Area", "Cherry Creek", "Downtown"), options);
        // the price range: from $150, up to any price
        assertEquals("Any", label(filter, R.id.price_high_text));
        ((MultiSlider) filter.findViewById(R.id.range_slider)).getThumb(0).setValue(150);
        assertEquals("$ 150", label(filter, R.id.price_low_text));
        assertEquals("Any", label(filter, R.id.price_high_text));
        AppDriver.clickText(filter, "Done");
        AppDriver.returnResult(results, request, filter);
        waitForHotels(results, 1);
        assertEquals(Arrays.asList("Larimer Square Hotel"), names(results));

        // reopened with that choice; Reset clears it, and an area narrows the list instead
        request = openFilter(results);
        HotelFilterActivity again = AppDriver.start(request);
        assertEquals("$ 150", label(again, R.id.price_low_text));
        AppDriver.click(again, R.id.resetforhotel);
        assertEquals("Any", label(again, R.id.price_low_text));
        rows = again.getListView();
        int cherryCreek = position(rows, "Cherry Creek");
        rows.setSelection(cherryCreek);
        AppDriver.idle();
        AppDriver.tapRow(rows, cherryCreek);
        AppDriver.clickText(again, "Done");
        AppDriver.returnResult(results, request, again);
        waitForHotels(results, 1);
        assertEquals(Arrays.asList("Cherry Creek Inn"), names(results));

        // the area stays chosen; five stars on top of it match no hotel
        request = openFilter(results);
        HotelFilterActivity third = AppDriver.start(request);
        rows = third.getListView();
        assertTrue(rows.isItemChecked(position(rows, "Cherry Creek")));
        assertEquals("12", ((Areas) rows.getItemAtPosition(position(rows, "Cherry Creek"))).id);
        ((RatingBar) third.findViewById(R.id.star_rating)).setRating(5);
        AppDriver.clickText(third, "Done");
        AppDriver.returnResult(results, request, third);
        AppDriver.waitUntil("the empty filter result", () -> AppDriver.screenText(results).contains("No hotels match these filters."));
        assertTrue(names(results).isEmpty());
    }

    static Intent openFilter(HotelResultActivityPhone results) {
        AppDriver.click(results, R.id.text_filter);
        return AppDriver.nextStarted(results, HotelFilterActivity.class);
    }

    static String label(HotelFilterActivity filter, int id) {
        return ((TextView) filter.findViewById(id)).getText().toString();
    }

    static int position(ListView rows, String item) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (item.equals(String.valueOf(rows.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError("no row " + item);
    }

    @Test
    public void searchingTheMapAreaShowsTheHotelsThere() {
        final HotelResultActivityPhone results = results("Denver", 0);
        waitForHotels(results, 3);
        AppDriver.click(results, R.id.toggleButton);
        SupportMapFragment fragment = mapOf(results);
        GoogleMap map = fragment.getMap();
        View mapView = fragment.getView();
        final View searchArea = results.findViewById(R.id.show_hotels_in_this_area);

        // a hotel's marker opens its window with name and price
        float[] larimer = pointOf(map, mapView, 39.7477, -104.9998);
        touch(mapView, larimer[0], larimer[1], larimer[0], larimer[1]);
        String screen = AppDriver.screenText(results);
        assertTrue(screen, screen.contains("Larimer Square Hotel\n") && screen.contains("$189"));
        assertEquals(View.GONE, searchArea.getVisibility());

        // over the sea, with no hotel in sight, the button comes and finds nothing there
        dragTo(map, mapView, 30.0, -60.0);
        AppDriver.waitUntil("the search-this-area button", () -> searchArea.getVisibility() == View.VISIBLE);
        AppDriver.click(results, R.id.show_hotels_in_this_area);
        AppDriver.waitUntil("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No hotels found in this map area.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();

        // over Las Vegas: a new search around the map's centre replaces the list and the markers
        dragTo(map, mapView, 36.12, -115.17);
        AppDriver.click(results, R.id.show_hotels_in_this_area);
        AppDriver.waitUntil("Las Vegas hotels", () -> names(results).contains("Desert Crown Resort"));
        assertEquals(3, names(results).size());
        assertTrue(names(results).contains("Fremont Street Hotel"));
        assertEquals("Las Vegas, NV, US", GlobelPrefGetterSetter.getSearchObj(results).search);
        AppDriver.waitUntil("the button to go", () -> searchArea.getVisibility() == View.GONE);
        float[] fremont = pointOf(map, mapView, 36.171, -115.144);
        touch(mapView, fremont[0], fremont[1], fremont[0], fremont[1]);
        assertTrue(AppDriver.screenText(results).contains("Fremont Street Hotel\n"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletTheListSitsBesideTheMap() {
        HotelResultActivityTablet results = results("Denver", 0);
        waitForHotels(results, 3);
        assertEquals(DENVER, names(results));
        String screen = AppDriver.screenText(results);
        assertTrue(screen, screen.contains("Larimer Square Hotel") && screen.contains("$189"));

        SupportMapFragment fragment = mapOf(results);
        GoogleMap map = fragment.getMap();
        View mapView = fragment.getView();
        AppDriver.waitUntil("the map on the hotels", () -> {
            float[] at = pointOf(map, mapView, 39.719, -104.953);
            return at[0] > 0 && at[0] < mapView.getWidth() && at[1] > 0 && at[1] < mapView.getHeight();
        });
        float[] cherry = pointOf(map, mapView, 39.719, -104.953);
        touch(mapView, cherry[0], cherry[1], cherry[0], cherry[1]);
        assertTrue(AppDriver.screenText(results).contains("Cherry Creek Inn\n"));
    }
}
