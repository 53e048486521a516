/*
 * Tests the More menu, its web pages, signing in and out from it, and the Call us screen, by
 * launching the app and driving its views. The static helpers work together for the recently
 * viewed list: stored reads hotel names straight from BookitDatabase, row finds the shown row for
 * a name, and swipeAndTapDelete drags that row left with synthetic touch events, taps the revealed
 * Delete and returns the confirmation dialog. That lets a test choose Cancel or Delete and then
 * check that the database and the screen agree. Hotels are recorded the way the app records them,
 * by tapping results in a hotel search.
 */
package com.dralatia.more;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.idle;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.AppDriver;
import com.dralatia.BookitDatabase;
import com.dralatia.Flows;
import com.dralatia.R;
import com.dralatia.RecentlyViewPojo;
import com.dralatia.activities.FTTCallUsActivity;
import com.dralatia.activities.HotelResultActivityPhone;
import com.dralatia.activities.MoreActivity;
import com.dralatia.activities.MoreLoginActivity;
import com.dralatia.activities.WebViewActivity;
import com.dralatia.utilities.BIUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The More menu with recently viewed hotels, its pages and sign-in, and Call us. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    static MoreActivity openMore() {
        // Starts the app fresh and follows the More tab to its screen.
        Activity home = AppDriver.launch();
        click(home, R.id.ios_more_button);
        return follow(home, MoreActivity.class);
    }

    /**
     * Names come back in the order the database returns them, which the first test expects to be
     * newest first.
     */
    static List<String> stored() {
        List<String> names = new ArrayList<String>();
        for (RecentlyViewPojo hotel : new BookitDatabase(AppDriver.context()).getRecentlyViewHotels()) {
            names.add(hotel.getName());
        }
        return names;
    }

    /** The shown row of the recently viewed hotel with that name. */
    static View row(ExpandableListView list, String name) {
        // Only the child views the list has created are searched, so a row scrolled out of view
        // gives null; children without a tv_hotelName are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView hotel = (TextView) list.getChildAt(i).findViewById(R.id.tv_hotelName);
            if (hotel != null && name.contentEquals(hotel.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger drags the row leftwards, opening its Delete, and taps Delete; the question that follows. */
    static AlertDialog swipeAndTapDelete(ExpandableListView list, String name) {
        View row = row(list, name);
        // The touch lands at the row's vertical middle, 20 px from the list's right edge; for a
        // row with top 200 and height 100, y is 250.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 60 px apart every 20 ms, reach x - 300, and the release at t + 120 ends a
        // 300 px leftward drag.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x - 60 * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        idle();
        View delete = row.findViewById(R.id.deleteLayout);
        // Delete counts as revealed once its left edge has moved inside the row's width.
        assertTrue("Delete is revealed", delete.getLeft() < row.getWidth());
        delete.performClick();
        idle();
        // The confirmation is the latest dialog, cast to AlertDialog so the test can press its
        // buttons.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure to want delete?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void hotelsViewedInTheResultsAreListedNewestFirstAndSwipeDeletesThem() {
        // the views are recorded as the app does: by tapping hotels in the results list
        HotelResultActivityPhone results = AppDriver.start(Flows.searchHotels("Denver"));
        ListView hotels = Flows.loadedHotels(results);
        for (int position : new int[] {0, 2, 0}) { // Larimer Square, Cherry Creek, Larimer Square again
            AppDriver.tapRow(hotels, position);
            results.onBackPressed();
            idle();
        }
        // Viewing the first hotel again keeps a single entry for it and moves it back to the
        // front.
        assertEquals(Arrays.asList("Larimer Square Hotel", "Cherry Creek Inn"), stored());

        MoreActivity more = openMore();
        ExpandableListView list = (ExpandableListView) more.findViewById(R.id.recently_list);
        String screen = screenText(more);
        // The group starts closed: its header shows the count 2 and no hotel names.
        assertTrue(screen, screen.contains("Recently View \n2\n") && !screen.contains("Larimer"));
        AppDriver.tapRow(list, 1); // the group opens
        screen = screenText(more);
        // Comparing positions in the screen text checks that the newest view is listed first.
        assertTrue(screen, screen.indexOf("Larimer Square Hotel\nDowntown\nDenver\n") < screen.indexOf("Cherry Creek Inn\nCherry Creek\nDenver\n"));

        // Cancel keeps the hotel; Delete removes it from the database and the list
        swipeAndTapDelete(list, "Cherry Creek Inn").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel leaves both hotels stored.
        assertEquals(2, stored().size());
        swipeAndTapDelete(list, "Cherry Creek Inn").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Larimer Square Hotel"), stored());
        screen = screenText(more);
        assertTrue(screen, screen.contains("Recently View \n1\n") && !screen.contains("Cherry Creek Inn"));

        // with the last one gone the group goes too
        swipeAndTapDelete(list, "Larimer Square Hotel").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stored().isEmpty());
        assertFalse(screenText(more).contains("Recently View"));
        // With no hotels left, the viewID view is hidden as well.
        assertEquals(View.GONE, more.findViewById(R.id.viewID).getVisibility());
    }

    @Test
    public void pagesOpenInTheWebViewAndRateOpensTheStore() {
        MoreActivity more = openMore();
        assertFalse("no hotels viewed: no group", screenText(more).contains("Recently View"));
        int[] buttons = {R.id.btn_why_use, R.id.btn_faq, R.id.btn_term_condition, R.id.btn_privacy_policy};
        String[][] pages = {
                {"Why Use StayFinder", "https://m.stayfinder.example/about.php#about-us"},
                {"FAQ", "https://m.stayfinder.example/customer_support.php"},
                {"Terms & Conditions", "https://m.stayfinder.example/terms-of-use/"},
                {"Privacy Policy", "https://m.stayfinder.example/privacy_policy.php"}};
        for (int i = 0; i < buttons.length; i++) {
            // Each page's label is followed by "Open" in the menu's text.
            assertTrue(screenText(more).contains(pages[i][0] + "\nOpen\n"));
            click(more, buttons[i]);
            WebViewActivity page = follow(more, WebViewActivity.class);
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.text_header)).getText().toString());
            assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        click(more, R.id.btn_rate_our_app);
        // By default the rating button opens the store app's page through a market: link.
        Intent store = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dralatia", store.getDataString());

        // with no store app the same page opens on the web
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dralatia"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(more, R.id.btn_rate_our_app);
        assertEquals(web.getDataString(), shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void signInFromMoreThenSignOut() {
        MoreActivity more = openMore();
        // Signed out, the menu's first text reads "Sign In".
        assertTrue(screenText(more).startsWith("Sign In\n"));
        click(more, R.id.btn_more_siginout);
        // The login screen is started for a result, and the request is kept so the result can be
        // handed back.
        Intent request = nextStarted(more, MoreLoginActivity.class);
        MoreLoginActivity login = AppDriver.start(request);
        ((EditText) login.findViewById(R.id.login_email)).setText("ann.lee@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("Travel2024");
        click(login, R.id.login_sign_in);
        // A successful sign-in finishes the login screen, so the test waits until it is finishing.
        AppDriver.waitUntil("the sign-in", login::isFinishing);
        // The sign-in result is returned to More for the request it made; only then does the row
        // read "Sign Out".
        AppDriver.returnResult(more, request, login);
        assertTrue(screenText(more).startsWith("Sign Out\n"));
        assertTrue(BIUtility.isUserLoggedIn());

        click(more, R.id.btn_more_siginout);
        // Signing out happens at once on the menu and opens no screen.
        assertFalse(BIUtility.isUserLoggedIn());
        assertTrue(screenText(more).startsWith("Sign In\n"));
        assertNull("signing out opens nothing", shadowOf(more).getNextStartedActivity());
        // signed out, the row's own text signs in too
        click(more, R.id.tv_more_siginout);
        nextStarted(more, MoreLoginActivity.class);
    }

    @Test
    public void callUsShowsTheNumberAndDialsIt() {
        Activity home = AppDriver.launch();
        click(home, R.id.ios_phone_button);
        FTTCallUsActivity call = follow(home, FTTCallUsActivity.class);
        assertTrue(screenText(call).contains("1-888-555-0142\nCall Now\n"));
        click(call, R.id.button);
        Intent dial = shadowOf(call).getNextStartedActivity();
        // The app dials the number rather than calling it, so the phone app opens with the number
        // filled in.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-888-555-0142", dial.getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletCallUsShowsTheNumberWithoutCallNow() {
        Activity home = AppDriver.launch();
        click(home, R.id.ios_phone_button);
        FTTCallUsActivity call = follow(home, FTTCallUsActivity.class);
        assertEquals(View.GONE, call.findViewById(R.id.button).getVisibility());
        assertTrue(screenText(call).contains("1-888-555-0142\n"));
    }
}
