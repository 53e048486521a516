/*
 * Chains the screens of a hotel booking for the tests: reachBooking goes from a search through the
 * results, the hotel's detail and room, and the summary to BookingActivity, then continueAsGuest
 * answers the login screen it started. toPayment adds both guest pages, after which payWithCard,
 * applyPromo and bookIt finish the booking. The steps must run in that order, since each waits on
 * what the one before left started or shown. hotelName is shared state, set by reachBooking for
 * later checks; type, text and field let every step reach plain and dual-field inputs alike.
 */
package com.dralatia.booking;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.clickText;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.idle;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.returnResult;
import static com.dralatia.AppDriver.start;
import static com.dralatia.AppDriver.startToClose;
import static com.dralatia.AppDriver.tapRow;
import static com.dralatia.AppDriver.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.Flows;
import com.dralatia.R;
import com.dralatia.activities.BookingActivity;
import com.dralatia.activities.BookingLoginActivity;
import com.dralatia.activities.ConfirmationActivity;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.activities.HotelResultActivityPhone;

import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.Calendar;

/** The booking steps the tests here share, done as a user does them. */
final class BookingSteps {

    /**
     * Fixed when the class loads, one year after the current one, so a card expiry built from it
     * has not passed.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /** The hotel the summary showed. */
    static String hotelName;

    private BookingSteps() {
    }

    /**
     * Strips the dollar sign and thousands commas, then rounds to cents: "$1,234.5" gives 1234.50
     * and "12.345" gives 12.35. Any other character makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    static BigDecimal money(String shown) {
        return new BigDecimal(shown.replace("$", "").replace(",", "")).setScale(2, RoundingMode.HALF_UP);
    }

    /** From the start: Boston hotels, the first hotel and its first room, then the summary's Continue. */
    static BookingActivity reachBooking() {
        return reachBooking(Flows.searchHotels("Boston"));
    }

    /** The same from the hotel results a search opened. */
    static BookingActivity reachBooking(Intent hotelResults) {
        // startToClose registers the results screen so AppDriver.closeOpened destroys it after the
        // test, clearing the state it keeps in statics.
        HotelResultActivityPhone results = startToClose(hotelResults);
        ListView list = Flows.loadedHotels(results);
        // The first hotel row follows the header rows, so its position equals the header count.
        tapRow(list, list.getHeaderViewsCount());
        // The detail opens inside the same results activity, so the wait is on its button being
        // shown rather than on a new activity.
        waitUntil("the hotel's detail", () -> results.findViewById(R.id.button02) != null && results.findViewById(R.id.button02).isShown());
        click(results, R.id.button02);
        // Tapping the first room of the detail's list starts the package summary, which follow
        // then opens.
        tapRow((ListView) results.findViewById(android.R.id.list), 0);
        FTTPackageSummary summary = follow(results, FTTPackageSummary.class);
        // The total is filled in once the server answers; waiting for the leading "$" keeps the
        // name read and Continue from running before the load.
        waitUntil("the summary's total", () -> text(summary, R.id.new_total_rate).startsWith("$"));
        hotelName = text(summary, R.id.tv_co_hotel_name);
        click(summary, R.id.continue_btn);
        BookingActivity booking = follow(summary, BookingActivity.class);
        // BookingActivity starts the login screen for a result; continueAsGuest depends on that
        // intent already being queued.
        waitUntil("the itinerary", () -> shadowOf(booking).peekNextStartedActivity() != null);
        return booking;
    }

    static BookingActivity continueAsGuest(BookingActivity booking) {
        // The same request intent goes to returnResult, which delivers the guest choice to booking
        // as the result of that request.
        Intent request = nextStarted(booking, BookingLoginActivity.class);
        BookingLoginActivity login = start(request);
        clickText(login, "No account? Continue as a guest");
        returnResult(booking, request, login);
        return booking;
    }

    static BookingActivity toPayment() {
        // After the first Next the same name field ids belong to the next page, so they are typed
        // again before the second Next.
        BookingActivity booking = continueAsGuest(reachBooking());
        fillLeadGuest(booking, "Jo", "Park");
        click(booking, R.id.btn_booking_next);
        type(booking, R.id.booking_firstname, "Max");
        type(booking, R.id.booking_lastname, "Park");
        click(booking, R.id.btn_booking_next);
        return booking;
    }

    static void fillLeadGuest(Activity booking, String first, String last) {
        type(booking, R.id.booking_firstname, first);
        type(booking, R.id.booking_lastname, last);
        type(booking, R.id.booking_email, "jo.park@example.com");
        type(booking, R.id.booking_phone, "6175550100");
        type(booking, R.id.booking_address1, "1 Main St");
        type(booking, R.id.booking_city, "Boston");
        type(booking, R.id.booking_state, "MA");
        type(booking, R.id.booking_postalcode, "02108");
    }

    /** Card type, number, expiry (March of the year) through the date dialog, CSC; then agrees to the terms. */
    static void payWithCard(Activity booking, String type, String number, int year, String csc) {
        Spinner types = (Spinner) booking.findViewById(R.id.spn_booking_cc_type);
        waitUntil("the payment options", () -> types.getCount() > 1);
        // There is no break, so the last matching entry wins; a type not listed leaves the
        // selection as it was.
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        idle();
        type(booking, R.id.tv_booking_cc_number, number);
        type(booking, R.id.tv_booking_cc_csc, csc);
        // Months count from 0, so this sets March 1 of the given year.
        pickDate(booking, R.id.ll_booking_cc_expiration, year, 2, 1);
        // Tapping only when unchecked keeps a repeated call from clearing the box.
        if (!((CheckBox) booking.findViewById(R.id.cb_terms_agree)).isChecked()) {
            click(booking, R.id.cb_terms_agree);
        }
    }

    /** Taps a field that opens a date dialog and sets the date (month from 0). */
    static void pickDate(Activity booking, int field, int year, int month, int day) {
        click(booking, field);
        // The latest dialog must be the date dialog the click opened; the cast fails otherwise.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ConfirmationActivity bookIt(BookingActivity booking) {
        click(booking, R.id.btn_bookit);
        // Booking answers from the server on another thread, so the wait is for the confirmation
        // screen to be queued.
        waitUntil("the voucher", () -> shadowOf(booking).peekNextStartedActivity() != null);
        return follow(booking, ConfirmationActivity.class);
    }

    static void applyPromo(Activity booking, String code) {
        click(booking, R.id.cpn_code);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cpn_code)).setText(code);
        // The code is typed into the dialog's own field, which shares the id of the tapped view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for an error alert (they come up after a second) and returns its message. */
    static String alertMessage() {
        waitUntil("an alert", () -> {
            // Each round moves the clock on by 100 ms, so an alert delayed by a second shows
            // within about ten rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded to skip the spinner.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    static void dismissAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into a plain field or into the field of an FTTDualFieldEditText. */
    static void type(Activity activity, int id, String text) {
        EditText field = (EditText) field(activity, id);
        // A disabled field fails here rather than taking text a user could not type.
        assertTrue(field.isEnabled());
        field.setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) field(activity, id)).getText().toString();
    }

    static View field(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A view that is not a TextView is taken as a dual field and its inner text view is used;
        // an id not on the screen leaves view null, so the second branch throws
        // NullPointerException.
        return view instanceof TextView ? view : view.findViewById(R.id.tv_edittext_dual_text);
    }

    static String header(Activity activity) {
        return text(activity, R.id.text_header);
    }
}
