/*
 * Drives the phone results screen through AppDriver and Flows: each test searches a city with
 * results(), opens one hotel with openDetail(), then checks the detail screen and the screens it
 * leads to (picture pager, reviews, map with directions, room choice) and the recently viewed
 * store in BookitDatabase. results() must come before openDetail(), since the detail opens from a
 * row of the list it shows. The tall phone qualifier gives the lists room to lay out their rows.
 * The results activity keeps its list in statics, so the @After method destroys it after every
 * test.
 */
package com.dralatia.hoteldetail;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.clickText;
import static com.dralatia.AppDriver.closeOpened;
import static com.dralatia.AppDriver.context;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.idle;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.returnResult;
import static com.dralatia.AppDriver.screenText;
import static com.dralatia.AppDriver.start;
import static com.dralatia.AppDriver.startToClose;
import static com.dralatia.AppDriver.tapRow;
import static com.dralatia.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.BookitDatabase;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.RecentlyViewPojo;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.HotelMapDetailActivity;
import com.dralatia.activities.HotelResultActivityPhone;
import com.dralatia.activities.ImagePagerActivity;
import com.dralatia.activities.ReviewActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.appResultData.AppHotel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

/** On a phone: a hotel of the results, as the user opens it, and its place among the recently viewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HotelDetailTest {

    @Test
    public void tappingAHotelShowsItsDetailAndRecordsItAsRecentlyViewed() {
        HotelResultActivityPhone results = results("Denver");
        ArrayList<RecentlyViewPojo> older = new ArrayList<RecentlyViewPojo>();
        // Fills the store with ten entries whose ids run from "91" to "910", so it is full before
        // the hotel is opened.
        for (int i = 1; i <= 10; i++) {
            RecentlyViewPojo seen = new RecentlyViewPojo();
            seen.setHotelId("9" + i);
            older.add(seen);
        }
        // Written straight to the database before the detail opens, so the detail screen meets a
        // full list and must drop one entry.
        new BookitDatabase(context()).setRecentlyViewHotels(older);

        // The fields below are read only after openDetail has seen the price filled.
        openDetail(results, "Larimer Square Hotel");
        assertEquals("Larimer Square Hotel", text(results, R.id.tv_hotel_title));
        assertEquals("Excellent 9.0", text(results, R.id.tv_guest_review_rating));
        assertEquals("2 Reviews", text(results, R.id.hotel_review_count));
        assertEquals(View.VISIBLE, results.findViewById(R.id.hotel_details_view_map).getVisibility());
        assertEquals("$189", text(results, R.id.tv_hotel_price));
        // the lookup brought all three pictures: the main one and two thumbnails
        assertEquals(2, ((ViewGroup) results.findViewById(R.id.ll_hotel_other_images)).getChildCount());

        // the newest ten are kept: the oldest made room for this hotel, and a second look moves it up
        assertEquals(10, recentlyViewed().size());
        assertEquals("Larimer Square Hotel", recentlyViewed().get(0).getName());
        // Back from the detail returns to the list, whose subbar shows again.
        results.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, results.findViewById(R.id.subbar).getVisibility());
        // A second look at the same hotel adds no duplicate: the count stays ten, hotel "101"
        // stays first and "92" stays last.
        openDetail(results, "Larimer Square Hotel");
        ArrayList<RecentlyViewPojo> seen = recentlyViewed();
        assertEquals(10, seen.size());
        assertEquals("101", seen.get(0).getHotelId());
        assertEquals("92", seen.get(9).getHotelId());
    }

    @Test
    public void aMysteryHotelOffersNoMap() {
        HotelResultActivityPhone results = results("Las Vegas");
        openDetail(results, "Mystery 4-star retreat in Henderson");
        assertEquals(View.GONE, results.findViewById(R.id.hotel_details_view_map).getVisibility());
    }

    @Test
    public void photosOpenAtThePictureTappedAndPage() {
        HotelResultActivityPhone results = results("Denver");
        openDetail(results, "Larimer Square Hotel");

        // The main picture opens the pager at the first picture, where the left arrow is gone; on
        // the last picture the right arrow is gone.
        click(results, R.id.iv_hotel_main_image);
        ImagePagerActivity pager = follow(results, ImagePagerActivity.class);
        assertPager(pager, "1 of 3", View.GONE, View.VISIBLE);
        click(pager, R.id.rightArrow);
        assertPager(pager, "2 of 3", View.VISIBLE, View.VISIBLE);

        ((ViewGroup) results.findViewById(R.id.ll_hotel_other_images)).getChildAt(1).performClick();
        pager = follow(results, ImagePagerActivity.class);
        assertPager(pager, "3 of 3", View.VISIBLE, View.GONE);
        click(pager, R.id.done);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void reviewsComeSortedAndLeadToTheRooms() {
        HotelResultActivityPhone results = results("Boston");
        openDetail(results, "Back Bay Grand");
        click(results, R.id.hotel_review_count);
        // The Intent the detail screen sent is kept so the review screen's result can be handed
        // back to the same request below.
        Intent request = nextStarted(results, ReviewActivity.class);
        final ReviewActivity reviews = start(request);
        // The reviews load asynchronously, so the list view is waited for before any check.
        waitUntil("the reviews", () -> reviews.findViewById(android.R.id.list) != null);

        assertEquals("Reviews - Back Bay Grand", text(reviews, R.id.text_header));
        assertEquals("[Ed R., Claire D.]", reviewers(reviews));
        // Choice 2 reverses the first order and choice 3 gives it back.
        sortReviews(reviews, 2);
        assertEquals("[Claire D., Ed R.]", reviewers(reviews));
        sortReviews(reviews, 3);
        assertEquals("[Ed R., Claire D.]", reviewers(reviews));
        sortReviews(reviews, 2);
        // Choice 1 after choice 2 gives the first order again, so the order depends on the current
        // choice alone.
        sortReviews(reviews, 1);
        assertEquals("[Ed R., Claire D.]", reviewers(reviews));

        click(reviews, R.id.review_view_rooms);
        // The review screen's result reaches the results activity, which then shows the hotel's
        // two rooms.
        returnResult(results, request, reviews);
        assertEquals("Rooms", text(results, R.id.textView));
        assertEquals(2, ((ListView) results.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void theMapShowsTheHotelAndDirectionsOpenANavigationApp() {
        HotelResultActivityPhone results = results("Denver");
        openDetail(results, "Larimer Square Hotel");
        click(results, R.id.hotel_details_view_map);
        HotelMapDetailActivity map = follow(results, HotelMapDetailActivity.class);
        String screen = screenText(map);
        // The marker's window shows the name, a line break, then the price.
        assertTrue(screen, screen.contains("Larimer Square Hotel\n$189"));

        clickText(map, "Directions");
        // With no app that can take the directions intent, no activity is started.
        assertNull("no app can show the way", shadowOf(map).getNextStartedActivity());

        // Once an app takes "geo" uris, Directions sends the hotel's coordinates with its name as
        // the label.
        install("geo");
        clickText(map, "Directions");
        assertEquals("geo:0,0?q=39.7477,-104.9998(Larimer Square Hotel)", shadowOf(map).getNextStartedActivity().getDataString());

        // With a "google.navigation" app installed as well, the same tap now starts a navigation
        // uri with only the coordinates.
        install("google.navigation");
        clickText(map, "Directions");
        assertEquals("google.navigation:q=39.7477,-104.9998", shadowOf(map).getNextStartedActivity().getDataString());

        clickText(map, "Done");
        assertTrue(map.isFinishing());
    }

    @Test
    public void choosingARoomStoresItAndOpensTheTripSummary() {
        HotelResultActivityPhone results = results("Denver");
        openDetail(results, "Larimer Square Hotel");
        // button02 replaces the detail with the hotel's rooms list.
        click(results, R.id.button02);
        ListView rooms = (ListView) results.findViewById(android.R.id.list);
        String[] shown = {"King Room $189", "Double Queen Room $209", "Larimer Suite $279"};
        for (int i = 0; i < shown.length; i++) {
            // getChildAt sees only rows that are laid out; the tall screen leaves room for all
            // three.
            View row = rooms.getChildAt(i);
            assertEquals(shown[i], text(row, R.id.BIHotelCardS_txtTitleR) + " " + text(row, R.id.BIHotelCardS_txtPriceR));
        }

        // A room's picture opens the pager with one picture, so both arrows are gone.
        rooms.getChildAt(1).findViewById(R.id.room_image).performClick();
        ImagePagerActivity photo = follow(results, ImagePagerActivity.class);
        assertPager(photo, "1 of 1", View.GONE, View.GONE);

        // Choosing the second row starts the trip summary, finishes the results, and stores room
        // "QQ" with result "H101.RQQ", which holds hotel id 101 and that room id.
        tapRow(rooms, 1);
        nextStarted(results, FTTPackageSummary.class);
        assertTrue(results.isFinishing());
        assertEquals("QQ", GlobelPrefGetterSetter.getRoomId(results));
        assertEquals("H101.RQQ", GlobelPrefGetterSetter.getResultId(results));
    }

    /** The results screen keeps its list in statics until it is destroyed, as leaving it does. */
    @After
    public void leaveTheResults() {
        closeOpened();
    }

    /** A hotel search for a Monday night (weekday prices), its results shown. */
    static HotelResultActivityPhone results(String city) {
        SearchActivity search = Flows.openSearch(R.id.home_hotel_search);
        Flows.pickLocation(search, R.id.et_search_hotel_location, city, city);
        // Check-in is the coming Monday and check-out the day after, so the stay is one night.
        int monday = Flows.daysUntil(Calendar.MONDAY);
        Flows.pickDates(search, Flows.daysFromToday(monday), Flows.daysFromToday(monday + 1));
        // startToClose opens the activity the search asked for; the @After method's closeOpened
        // later destroys it.
        final HotelResultActivityPhone results = startToClose(Flows.submit(search));
        Flows.loadedHotels(results);
        return results;
    }

    private static ListView list(Activity results) {
        return (ListView) results.findViewById(R.id.searchresultlistview);
    }

    /** Taps the hotel's row and waits for its details from the server. */
    static void openDetail(final Activity results, String name) {
        ListView list = list(results);
        // Rows arrive asynchronously, so the position is looked up again after the wait instead of
        // being reused from the condition.
        waitUntil(name + " in the list", () -> position(list, name) >= 0);
        tapRow(list, position(list, name));
        // The price is checked as non-empty as well as present, since the view can exist before
        // the detail fills it.
        waitUntil("the details of " + name, () -> results.findViewById(R.id.tv_hotel_price) != null
                && text(results, R.id.tv_hotel_price).length() > 0);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to AppHotel, so the list must hold only hotel rows.
            if (name.equals(((AppHotel) list.getItemAtPosition(i)).name)) {
                return i;
            }
        }
        // -1 means the hotel is not listed yet; openDetail's wait keeps polling until it is.
        return -1;
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds any view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ArrayList<RecentlyViewPojo> recentlyViewed() {
        return new BookitDatabase(context()).getRecentlyViewHotels();
    }

    private static void assertPager(Activity pager, String heading, int left, int right) {
        assertEquals(heading, text(pager, R.id.heading));
        assertEquals("left arrow", left, pager.findViewById(R.id.leftArrow).getVisibility());
        assertEquals("right arrow", right, pager.findViewById(R.id.rightArrow).getVisibility());
    }

    private static void sortReviews(Activity reviews, int choice) {
        ((Spinner) reviews.findViewById(R.id.sort_filter)).setSelection(choice);
        idle();
    }

    /** The reviewers' names in the order the list shows them. */
    private static String reviewers(Activity reviews) {
        ListView list = (ListView) reviews.findViewById(android.R.id.list);
        // Measuring and laying out at 1000 by 3000 pixels creates the rows as child views; without
        // it the child count could be zero.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.review_name));
        }
        // ArrayList's toString gives the "[Ed R., Claire D.]" form the test compares.
        return names.toString();
    }

    /** Installs an app that shows the places of the uri scheme. */
    private static void install(String scheme) {
        // Only the filter matters for resolving the intent, so the package and class names are
        // placeholders.
        ComponentName app = new ComponentName("maps." + scheme, "maps.Show");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is added before its filter, so the package manager can resolve ACTION_VIEW
        // with this scheme to it.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
