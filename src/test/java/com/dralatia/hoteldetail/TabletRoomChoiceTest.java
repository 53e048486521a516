/*
 * On a landscape tablet, opens the first Boston hotel, shows its rooms, and checks that the room
 * detail fragment beside the list follows the tapped row. It also checks that the room's picture
 * opens the pager, and that Select starts the trip summary, finishes the results and stores the
 * chosen room.
 */
package com.dralatia.hoteldetail;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.idle;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.start;
import static com.dralatia.AppDriver.tapRow;
import static com.dralatia.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.HotelResultActivityTablet;
import com.dralatia.activities.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a tablet: the rooms list beside the room's details, whose Select button takes the room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletRoomChoiceTest {

    @Test
    public void theChosenRoomShowsBesideTheListAndItsSelectOpensTheTripSummary() {
        final HotelResultActivityTablet results = start(Flows.searchHotels("Boston"));
        tapRow(Flows.loadedHotels(results), 0);
        click(results, R.id.hotelDetailView);
        // The title is checked as well as the price, so the wait ends only on the first hotel's
        // own details.
        waitUntil("the details", () -> results.findViewById(R.id.tv_hotel_price) != null
                && text(results.findViewById(R.id.tv_hotel_title)).equals("Back Bay Grand"));

        click(results, R.id.button02);
        // The fragment's view is fetched once and read again after the row tap, so the same view
        // shows the new room.
        View details = results.getSupportFragmentManager().findFragmentByTag("Hotel Room Detail").getView();
        assertEquals("Deluxe King", text(details.findViewById(R.id.BIHotelCardS_txtTitleR)));
        tapRow((ListView) results.findViewById(R.id.listroom), 1);
        assertEquals("Deluxe Two Queen", text(details.findViewById(R.id.BIHotelCardS_txtTitleR)));

        details.findViewById(R.id.room_image).performClick();
        ImagePagerActivity photo = follow(results, ImagePagerActivity.class);
        assertEquals("1 of 1", text(photo.findViewById(R.id.heading)));

        details.findViewById(R.id.BIHotelCardS_bt_select).performClick();
        // Runs the work queued by the click before the started activity is checked.
        idle();
        nextStarted(results, FTTPackageSummary.class);
        assertTrue(results.isFinishing());
        assertEquals("QQ", GlobelPrefGetterSetter.getRoomId(results));
        // "H201.RQQ" holds hotel id 201 and room id QQ.
        assertEquals("H201.RQQ", GlobelPrefGetterSetter.getResultId(results));
    }

    private static String text(View view) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) view).getText().toString();
    }
}
