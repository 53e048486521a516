/*
 * Runs a member checkout end to end under Robolectric. The booking screen starts a login screen
 * for a result; the test opens that activity itself, tries a wrong and then a right password, and
 * hands the login's result back to the booking screen so the profile prefill can be checked. After
 * booking, it keeps the booking id and follows Done through search, members, account and history.
 * It then finds the booking's row by hotel name and waits for its voucher to show the same id.
 */
package com.dralatia.booking;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.clickText;
import static com.dralatia.AppDriver.follow;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.returnResult;
import static com.dralatia.AppDriver.screenText;
import static com.dralatia.AppDriver.start;
import static com.dralatia.AppDriver.tapRow;
import static com.dralatia.AppDriver.waitUntil;
import static com.dralatia.booking.BookingSteps.NEXT_YEAR;
import static com.dralatia.booking.BookingSteps.alertMessage;
import static com.dralatia.booking.BookingSteps.bookIt;
import static com.dralatia.booking.BookingSteps.dismissAlert;
import static com.dralatia.booking.BookingSteps.payWithCard;
import static com.dralatia.booking.BookingSteps.reachBooking;
import static com.dralatia.booking.BookingSteps.text;
import static com.dralatia.booking.BookingSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.dralatia.R;
import com.dralatia.activities.BookingActivity;
import com.dralatia.activities.BookingLoginActivity;
import com.dralatia.activities.ConfirmationActivity;
import com.dralatia.activities.FTTBookingHistoryActivity;
import com.dralatia.activities.FTTMembersActivity;
import com.dralatia.activities.LoginActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.data.members.BookingSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The seeded member signs in during checkout (after a wrong password), finds
 * the lead guest filled in from the profile, books, and then finds the booking in their history.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberBookingTest {

    @Test
    public void signedInMemberIsPrefilledAndFindsTheBookingInTheirReservations() {
        // No continueAsGuest here: the booking screen has already started BookingLoginActivity.
        // That intent is kept because returnResult needs the same request.
        BookingActivity booking = reachBooking();
        Intent request = nextStarted(booking, BookingLoginActivity.class);
        BookingLoginActivity login = start(request);
        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "wrong-password1");
        // A wrong password keeps the login open and raises an alert; the alert is dismissed before
        // the second try.
        click(login, R.id.login_sign_in);
        assertEquals("We were unable to verify your login information. Please check your email address and password.",
                alertMessage());
        dismissAlert();
        type(login, R.id.login_password, "Travel2024");
        click(login, R.id.login_sign_in);
        // waitUntil polls until the login is finishing, which happens after the sign-in succeeds,
        // so there is a result to return.
        waitUntil("the sign-in", login::isFinishing);
        returnResult(booking, request, login);

        assertEquals("Ann", text(booking, R.id.booking_firstname));
        assertEquals("Lee", text(booking, R.id.booking_lastname));
        assertEquals("ann.lee@example.com", text(booking, R.id.booking_email));
        // The email field is disabled once signed in, so the booking keeps the account's address.
        assertFalse(BookingSteps.field(booking, R.id.booking_email).isEnabled());
        assertEquals("6175550142", text(booking, R.id.booking_phone));
        assertEquals("12 Beacon St", text(booking, R.id.booking_address1));
        // The prefilled lead guest passes the checks as it stands, so this click moves straight to
        // the second guest.
        click(booking, R.id.btn_booking_next);
        type(booking, R.id.booking_firstname, "Sam");
        type(booking, R.id.booking_lastname, "Lee");
        click(booking, R.id.btn_booking_next);
        payWithCard(booking, "Visa", "4111111111111111", NEXT_YEAR, "123");
        ConfirmationActivity confirmation = bookIt(booking);
        // The id is read from the screen so it can be matched in the history later.
        String bookingId = text(confirmation, R.id.booking_id_number);

        clickText(confirmation, "Done");
        SearchActivity search = follow(confirmation, SearchActivity.class);
        click(search, R.id.ios_members_button);
        // The members screen moves on to the account without any credentials being typed, so the
        // sign-in from checkout is still in effect.
        LoginActivity members = follow(search, LoginActivity.class);
        FTTMembersActivity account = follow(members, FTTMembersActivity.class);
        clickText(account, "Booking History");
        FTTBookingHistoryActivity history = follow(account, FTTBookingHistoryActivity.class);
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // The adapter is set after loading, so both the null check and a count above one are
        // awaited before the list is scanned.
        waitUntil("the reservations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int row = 0;
        // The first row whose hotel name matches is the one tapped. If no row matches, getItem
        // runs past the end and the test fails there.
        while (!BookingSteps.hotelName.equals(((BookingSummary) list.getAdapter().getItem(row)).hotelName)) {
            row++;
        }
        tapRow(list, row);
        // Wrapping the id in the label line and a newline makes it match whole, not as part of a
        // longer id.
        waitUntil("the booking's voucher", () -> screenText(history).contains("Booking ID\n" + bookingId + "\n"));
    }
}
