/*
 * Drives the booking screen under Robolectric from a search to the confirmation, using the
 * BookingSteps helpers and AppDriver. The first test takes the guest pages in order: an empty
 * submit to collect the validation messages, the lead guest, the second guest, then payment. It
 * then reads the voucher that the confirmation received and checks the screens the confirmation's
 * links start. The second test runs a shorter version of the same path for a hotel and car search.
 * The @After hook runs after each test, so the next test starts without the previous results
 * screen.
 */
package com.dralatia.booking;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.clickText;
import static com.dralatia.AppDriver.nextStarted;
import static com.dralatia.AppDriver.screenText;
import static com.dralatia.booking.BookingSteps.NEXT_YEAR;
import static com.dralatia.booking.BookingSteps.bookIt;
import static com.dralatia.booking.BookingSteps.continueAsGuest;
import static com.dralatia.booking.BookingSteps.fillLeadGuest;
import static com.dralatia.booking.BookingSteps.header;
import static com.dralatia.booking.BookingSteps.payWithCard;
import static com.dralatia.booking.BookingSteps.pickDate;
import static com.dralatia.booking.BookingSteps.reachBooking;
import static com.dralatia.booking.BookingSteps.text;
import static com.dralatia.booking.BookingSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dralatia.AppDriver;
import com.dralatia.Flows;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.BookingActivity;
import com.dralatia.activities.ConfirmationActivity;
import com.dralatia.activities.HotelMapDetailActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.activities.TermsActivity;
import com.dralatia.data.Voucher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A hotel for two booked from the program's start without an account: the
 * guest forms with their checks, the card, and the voucher with the booking number the server made.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** The results screen keeps its lists in statics: each test destroys the one it opened. */
    @After
    public void leaveTheResults() {
        // JUnit calls @After methods even when the test failed, so a failed test does not leave
        // its results screen open for the next one.
        AppDriver.closeOpened();
    }

    @Test
    public void hotelBookingAsGuestEndsOnTheServersVoucher() {
        // The form starts on the first of two guest pages, which is why a second page is expected
        // after this one.
        BookingActivity booking = continueAsGuest(reachBooking());
        assertEquals("Guest 1 Information", header(booking));

        // Pressing next on an empty page must not advance. The error list gathers every failed
        // check at once, so one click covers the name, email and US ZIP rules. The error text is
        // passed as the assertion message, so a failure shows what was listed.
        click(booking, R.id.btn_booking_next);
        String errors = text(booking, R.id.tv_validationErrorList);
        assertTrue(errors, errors.contains("Please enter a First Name.") && errors.contains("Please enter a valid email address.")
                && errors.contains("ZIP code in US must consist of either 5 or 9 digits, numbers only."));

        // Once the lead guest is filled in, the same button reaches the second guest, so the
        // earlier errors were the only thing holding the page back.
        fillLeadGuest(booking, "Jo", "Park");
        click(booking, R.id.btn_booking_next);
        assertEquals("Guest 2 Information", header(booking));
        // Only first and last name are typed for the second guest; reaching "Booking" on the next
        // click shows that no other field blocks this page.
        type(booking, R.id.booking_firstname, "Max");
        type(booking, R.id.booking_lastname, "Park");
        click(booking, R.id.btn_booking_next);
        assertEquals("Booking", header(booking));

        // NEXT_YEAR keeps the expiry date in the future whenever the test runs.
        payWithCard(booking, "Visa", "4111111111111111", NEXT_YEAR, "123");
        // The number is shown grouped in fours: "4111111111111111" reads back as "4111 1111 1111
        // 1111".
        assertEquals("4111 1111 1111 1111", text(booking, R.id.tv_booking_cc_number));
        // The total is read before booking so the confirmation can be checked against the same
        // string.
        String total = text(booking, R.id.tv_booking_billing_total);
        ConfirmationActivity confirmation = bookIt(booking);

        // The booking id is taken from the voucher extra that started the confirmation. It is the
        // server's number, not one the test typed.
        Voucher voucher = (Voucher) confirmation.getIntent().getSerializableExtra("voucher");
        assertEquals(String.valueOf(voucher.bookingId), text(confirmation, R.id.booking_id_number));
        // The guests appear in the order entered, joined by ", ". The card shows only its last
        // four digits, "1111".
        String screen = screenText(confirmation);
        assertTrue(screen, screen.contains("Thank you! Your trip is booked.") && screen.contains("Jo Park, Max Park")
                && screen.contains(BookingSteps.hotelName) && screen.contains(total) && screen.contains("Visa ending 1111"));

        // Each link starts another activity. nextStarted returns that intent, so its extras can be
        // read without opening the screen.
        clickText(confirmation, "Hotel Terms");
        Intent terms = nextStarted(confirmation, TermsActivity.class);
        assertEquals("Hotel Terms", terms.getStringExtra("title"));
        assertTrue(terms.getStringExtra("terms").contains("photo ID"));
        // The map opens with the "booking" flag set, and the hotel id stored in preferences must
        // be the voucher's hotel.
        clickText(confirmation, "Map & Directions");
        assertTrue(nextStarted(confirmation, HotelMapDetailActivity.class).getBooleanExtra("booking", false));
        assertEquals(voucher.hotel.details.id, GlobelPrefGetterSetter.getHotelId(confirmation));
        clickText(confirmation, "Done");
        // The flag is tested with a bitwise AND because the intent may carry other flags. Clearing
        // the task leaves no booking screens behind the search.
        Intent search = nextStarted(confirmation, SearchActivity.class);
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A hotel + car: the driver's birth date, and the voucher's pick-up at the search's default time, noon. */
    @Test
    public void hotelAndCarVoucherShowsThePickUpTime() {
        // Only one guest page is filled before paying in this flow.
        BookingActivity booking = continueAsGuest(reachBooking(Flows.searchHotelCar("Orlando")));
        fillLeadGuest(booking, "Jo", "Park");
        // The month argument is passed exactly as pickDate takes it.
        pickDate(booking, R.id.booking_dob, 1990, 5, 15);
        click(booking, R.id.btn_booking_next);
        payWithCard(booking, "Visa", "4111111111111111", NEXT_YEAR, "123");
        ConfirmationActivity confirmation = bookIt(booking);

        // Only the ending is compared, because the date in front of the time depends on the
        // search.
        assertTrue(text(confirmation, R.id.car_pickup_date).endsWith(", 12:00:PM"));
    }
}
