/*
 * Drives the members area end to end under Robolectric: each test launches the app, opens the
 * sign-in screen from the home screen's members tab, and moves between screens by clicking views
 * and following the activity each click starts. The private steps at the bottom build on each
 * other: openLogin feeds signIn, signIn returns the account menu, and openProfile returns a
 * profile screen only once its fields are filled. Sign-in, registration and profile loading finish
 * later than the click that starts them, so tests poll with waitUntil or advance the main looper
 * before asserting. Whether a session exists is read back through BIUtility.isUserLoggedIn.
 */
package com.dralatia.members;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.idle;
import static com.dralatia.AppDriver.launch;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.screenText;
import static com.dralatia.AppDriver.start;
import static com.dralatia.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.dralatia.R;
import com.dralatia.activities.FTTBookingHistoryActivity;
import com.dralatia.activities.FTTMembersActivity;
import com.dralatia.activities.FTTPasswordRetrievalActivity;
import com.dralatia.activities.LoginActivity;
import com.dralatia.activities.MemberRegisterActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.activities.TermsActivity;
import com.dralatia.activities.UpdateProfileActivity;
import com.dralatia.utilities.BIUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Members: sign in, register, password help, account menu, profile, booking history, terms. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    @Test
    public void registerThenSignInOpensAccountMenuAndProfileKeepsUpdate() {
        LoginActivity login = openLogin();
        // The tab's label is the second child of its RelativeLayout, and the green text colour
        // marks the members tab as the current one.
        TextView membersTab = (TextView) ((RelativeLayout) login.findViewById(R.id.ios_members_button)).getChildAt(1);
        assertEquals(login.getResources().getColor(R.color.BookIt_green), membersTab.getCurrentTextColor());
        click(login, R.id.ios_members_button);
        // Tapping the tab that is already active must start nothing; getNextStartedActivity
        // returns null when no activity was started.
        assertNull("the members tab opens no second sign-in", shadowOf(login).getNextStartedActivity());

        click(login, R.id.register_button);
        MemberRegisterActivity register = follow(login, MemberRegisterActivity.class);
        type(register, R.id.register_first_name_field, "Rosa");
        type(register, R.id.register_last_name_field, "Park");
        type(register, R.id.register_email_field, "rosa.park@example.com");
        type(register, R.id.register_password_field, "Bus1955go");
        Spinner airports = register.findViewById(R.id.spn_register_preferred_airport);
        // The spinner fills in later, so a count above one is taken to mean the airports have
        // arrived.
        waitUntil("the airports", () -> airports.getCount() > 1);
        // position picks the first entry whose text contains "(DEN)", and idle lets the work
        // queued by the selection run before Save is pressed.
        airports.setSelection(position(airports, "(DEN)"));
        idle();
        click(register, R.id.save_profile_updates_button);
        // alert() is read again on every poll because a newer dialog replaces the latest one, and
        // the title check skips any other alert shown meanwhile.
        waitUntil("the confirmation", () -> alert() != null && "Almost done!".equals(shadowOf(alert()).getTitle().toString()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Signing in with the credentials just registered proves the account was created.
        FTTMembersActivity menu = signIn(follow(register, LoginActivity.class), "rosa.park@example.com", "Bus1955go");
        String text = screenText(menu);
        assertTrue(text, text.contains("My Profile") && text.contains("Booking History") && text.contains("Sign Out"));

        UpdateProfileActivity profile = openProfile(menu);
        assertEquals("Rosa", field(profile, R.id.booking_firstname).getText().toString());
        assertEquals("Park", field(profile, R.id.booking_lastname).getText().toString());
        // The preferred airport chosen during registration has to show up on the profile.
        assertTrue(screenText(profile).contains("(DEN)"));
        field(profile, R.id.booking_city).setText("Denver");
        field(profile, R.id.booking_phone).setText("3035550199");
        tapText(profile, "Save");
        waitUntil("the saved toast", () -> "Updates to your member profile were saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The screen is opened again from the menu, so the city and phone must come from what was
        // saved, not from the edited screen.
        UpdateProfileActivity again = openProfile(menu);
        assertEquals("Denver", field(again, R.id.booking_city).getText().toString());
        assertEquals("3035550199", field(again, R.id.booking_phone).getText().toString());
    }

    @Test
    public void profileSavesNothingUnchangedAndShowsItsRules() {
        FTTMembersActivity menu = signIn(openLogin(), "ann.lee@example.com", "Travel2024");
        UpdateProfileActivity profile = openProfile(menu);
        tapText(profile, "Save");
        // With nothing edited, Save only shows this toast and closes the screen, so both are
        // checked at once without waiting.
        assertEquals("No updates to member profile detected, no changes made", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());

        UpdateProfileActivity again = openProfile(menu);
        // "M4" contains a digit, which breaks the letters-and-spaces rule; the rule is listed in
        // tv_validationErrorList on the screen, not in a toast.
        field(again, R.id.booking_state).setText("M4");
        tapText(again, "Save");
        TextView errors = again.findViewById(R.id.tv_validationErrorList);
        assertEquals(View.VISIBLE, errors.getVisibility());
        assertTrue(errors.getText().toString().contains("State may only contain letters and spaces."));
    }

    @Test
    public void signInRulesAndServerErrors() {
        LoginActivity login = openLogin();
        // With both fields empty, the check happens before anything is sent, and errorShown
        // advances the clock past the alert's delay.
        click(login, R.id.login_sign_in);
        assertEquals("Please provide both an email address and a password", errorShown());
        // The alert is dismissed so it is no longer showing; otherwise the next errorShown could
        // return this old message instead of the server's.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "wrong-pass1");
        click(login, R.id.login_sign_in);
        // The server's refusal arrives later, so the check is polled; each poll moves the clock a
        // further 1100 ms.
        waitUntil("the error", () -> ("We were unable to verify your login information. Please check your email address"
                + " and password.").equals(errorShown()));
        // A refused login must leave no session behind.
        assertFalse(BIUtility.isUserLoggedIn());
    }

    @Test
    public void registrationRulesAndDuplicateEmail() {
        LoginActivity login = openLogin();
        click(login, R.id.register_button);
        MemberRegisterActivity register = follow(login, MemberRegisterActivity.class);
        // The email has no domain suffix and the five-letter password has no digit, and the names
        // are empty, so several rules are reported in one alert without any wait.
        type(register, R.id.register_email_field, "ann.lee@example");
        type(register, R.id.register_password_field, "short");
        click(register, R.id.save_profile_updates_button);
        String rules = shadowOf(alert()).getMessage().toString();
        assertTrue(rules, rules.contains("Please enter a first name.") && rules.contains("Please enter a valid email address.")
                && rules.contains("Password must be between 8 and 20 characters.") && rules.contains("Password must contain at least one number."));

        // Every field is now valid, but the email belongs to the account the other tests sign in
        // with, so the refusal can only come from the server.
        type(register, R.id.register_first_name_field, "Ann");
        type(register, R.id.register_last_name_field, "Lee");
        type(register, R.id.register_email_field, "ann.lee@example.com");
        type(register, R.id.register_password_field, "Another1pass");
        click(register, R.id.save_profile_updates_button);
        waitUntil("the server's message", () -> "An account already exists for ann.lee@example.com.".equals(errorShown()));
    }

    @Test
    public void bookingHistoryOpensVoucherAndTerms() {
        FTTMembersActivity menu = signIn(openLogin(), "ann.lee@example.com", "Travel2024");
        tapText(menu, "Booking History");
        FTTBookingHistoryActivity history = follow(menu, FTTBookingHistoryActivity.class);
        ListView list = history.findViewById(android.R.id.list);
        // The adapter is set once the bookings load, so both the adapter and a non-zero count are
        // awaited.
        waitUntil("the bookings", () -> list.getAdapter() != null && list.getCount() > 0);
        // The list is measured and laid out by hand at 1080 wide and at most 1920 high so it
        // creates row views, because getChildAt(0) below needs a real row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // The row shortens the hotel name with "..." and puts the booking status on the next line.
        assertTrue(screenText(history).contains("Larimer Square ...\nConfirmed"));

        // The voucher opens inside the same history activity, which is why its text is read from
        // history and not from a new screen.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        waitUntil("the voucher", () -> screenText(history).contains("Booking ID"));
        String voucher = screenText(history);
        assertTrue(voucher, voucher.contains("Ann Lee, Guest 2") && voucher.contains("Larimer Square Hotel") && voucher.contains("3 Nights, 1 Rooms"));

        // The terms open as their own activity, and the WebView receives HTML through
        // loadDataWithBaseURL, so the data is read back rather than a URL.
        click(history, R.id.hotel_terms_text);
        TermsActivity terms = follow(history, TermsActivity.class);
        assertEquals("Hotel Terms", ((TextView) terms.findViewById(R.id.text_header)).getText().toString());
        String html = shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("A valid photo ID and credit card are required at check-in."));

        // The header's cancel leaves the voucher and shows the booking list again in the same
        // activity.
        click(history, R.id.text_header_cancel);
        assertTrue(screenText(history).contains("Larimer Square ..."));
    }

    @Test
    public void signOutReturnsToSignIn() {
        FTTMembersActivity menu = signIn(openLogin(), "ann.lee@example.com", "Travel2024");
        tapText(menu, "Sign Out");
        nextStarted(menu, LoginActivity.class);
        // Signing out also closes the menu, so Back cannot return to it.
        assertTrue(menu.isFinishing());
        assertFalse(BIUtility.isUserLoggedIn());
    }

    @Test
    public void expiredSessionLeadsBackToSignIn() {
        FTTMembersActivity menu = signIn(openLogin(), "ann.lee@example.com", "Travel2024");
        // The stored session id is replaced with one the server does not know, so the next request
        // made with it is refused.
        BIUtility.saveSessionId("a-session-the-server-dropped");
        tapText(menu, "Booking History");
        FTTBookingHistoryActivity history = follow(menu, FTTBookingHistoryActivity.class);
        waitUntil("the sign-in screen", () -> {
            // Each poll moves the main looper 200 ms so delayed work can run, and
            // peekNextStartedActivity leaves the intent in place for nextStarted to read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(history).peekNextStartedActivity() != null;
        });
        Intent relogin = nextStarted(history, LoginActivity.class);
        // The clearSession extra tells the new sign-in screen to drop the old session, as the two
        // checks after start confirm.
        assertTrue(relogin.getBooleanExtra("clearSession", false));
        LoginActivity login = start(relogin);
        assertEquals("Your session has expired. Please login and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(BIUtility.isUserLoggedIn());

        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "Travel2024");
        click(login, R.id.login_sign_in);
        // After signing in again on this path the app goes on to search, not to the account menu.
        waitUntil("the search screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, SearchActivity.class);
    }

    @Test
    public void forgotPasswordOpensTheServersHelpPage() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.login_forgot_password);
        FTTPasswordRetrievalActivity help = follow(login, FTTPasswordRetrievalActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.forgot_password_webview)).getLastLoadedUrl();
        assertEquals(help.getString(R.string.forgot_url), url);
        // The path of forgot_url is fetched from the local test server on PORT, so the page's
        // email field is checked without reaching the host named in the URL.
        try (InputStream in = new URL("http://127.0.0.1:" + com.dralatia.AppDriver.PORT + new URL(url).getPath()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("name=\"email\""));
        }
    }

    // ---- steps ----

    private static LoginActivity openLogin() {
        // Launches the app fresh and taps the home screen's members tab to reach sign-in.
        Activity home = launch();
        click(home, R.id.ios_members_button);
        return follow(home, LoginActivity.class);
    }

    /**
     * Fills both fields and taps sign in, then waits until an activity has been started, because
     * follow needs one to be there.
     */
    private static FTTMembersActivity signIn(LoginActivity login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        click(login, R.id.login_sign_in);
        waitUntil("the account menu", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, FTTMembersActivity.class);
    }

    /**
     * The profile screen fills its fields after it opens; waiting for a non-empty email and
     * preferred airport keeps callers from reading or editing a blank form.
     */
    private static UpdateProfileActivity openProfile(FTTMembersActivity menu) {
        tapText(menu, "My Profile");
        UpdateProfileActivity profile = follow(menu, UpdateProfileActivity.class);
        waitUntil("the profile", () -> !field(profile, R.id.booking_email).getText().toString().isEmpty()
                && ((TextView) profile.findViewById(R.id.register_preferred_airport)).getText().length() > 0);
        return profile;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Profile fields are compound views: the id names the outer view, and the EditText inside it
     * always has the id tv_edittext_dual_text.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id).findViewById(R.id.tv_edittext_dual_text);
    }

    /**
     * Returns the first entry whose text contains part, so "(DEN)" matches an entry such as
     * "Denver (DEN)"; with no match the test fails, naming what was missing.
     */
    private static int position(Spinner spinner, String part) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(part)) {
                return i;
            }
        }
        throw new AssertionError("no " + part);
    }

    private static void tapText(Activity activity, String text) {
        // The search starts at the decor view, so any clickable label on the whole window can be
        // found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        view.performClick();
        // idle runs the work the click queued before the caller asserts.
        idle();
    }

    private static View find(View view, String text) {
        // A match needs the exact text and a clickable view, so a plain label with the same words
        // is passed over; the search is depth-first, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog alert() {
        // This is the newest dialog Robolectric has seen, and it may already be dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the error alert the app shows one second after an error. */
    private static String errorShown() {
        // 1100 ms covers the one-second delay with 100 ms to spare; a missing or hidden alert
        // gives null, which keeps a waiting caller polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AlertDialog alert = alert();
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }
}
