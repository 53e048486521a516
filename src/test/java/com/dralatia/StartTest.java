/*
 * Checks the app's start through AppDriver: the application class, then the home screen's tab bar
 * and texts, then each home choice's intent type and the header of the search form it opens, and
 * finally the tab bar's Search tab. Each step waits for the main looper inside the driver calls,
 * so the asserts see a settled screen.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralatia.activities.HomeActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.IntentConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's launcher opens the home screen, whose choices and Search tab open the search form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWhoseChoicesOpenTheSearch() {
        // The test runner creates the application class the manifest names; this confirms it is
        // BIApplication.
        assertTrue(AppDriver.context() instanceof BIApplication);
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomeActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_tab_bar).getVisibility());
        String screen = AppDriver.screenText(home);
        for (String text : new String[]{"What would you like to book?", "Hotel", "Flight", "Hotel + Flight",
                "Search", "Members", "Call", "More"}) {
            // screenText ends every text with a newline, so the match covers a whole text or the
            // end of one: "Hotel\n" is not found inside "Hotel + Flight\n".
            assertTrue(text, screen.contains(text + "\n"));
        }

        // The three arrays are parallel: index i pairs a home choice with the search type its
        // intent must carry and the header the opened form must show.
        int[] choices = {R.id.home_hotel_search, R.id.home_flight_search, R.id.home_package_search};
        int[] types = {IntentConstant.HOTEL_SEARCH, IntentConstant.FLIGHT_SEARCH, IntentConstant.PACKAGE_SEARCH};
        String[] headers = {"Search for Hotel", "Search for Flight", "Search for Hotel + Flight"};
        for (int i = 0; i < choices.length; i++) {
            AppDriver.click(home, choices[i]);
            // The home activity stays open across the loop; nextStarted takes each started intent
            // off the queue, so every round sees only its own.
            Intent intent = AppDriver.nextStarted(home, SearchActivity.class);
            assertEquals(types[i], intent.getIntExtra(IntentConstant.SEARCH_TYPE_KEY, -1));
            SearchActivity search = AppDriver.start(intent);
            assertEquals(headers[i], ((TextView) search.findViewById(R.id.tv_search_type_text)).getText().toString());
        }

        // the tab bar's Search tab gives no type: a hotel search
        AppDriver.click(home, R.id.ios_search_button);
        // follow checks the started class and opens it in one step, unlike the loop, which also
        // reads the intent's type extra.
        SearchActivity search = AppDriver.follow(home, SearchActivity.class);
        assertEquals(headers[0], ((TextView) search.findViewById(R.id.tv_search_type_text)).getText().toString());
    }
}
