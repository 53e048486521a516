/*
 * Exercises the payment page of the booking screen in one test, in a fixed order: an empty submit,
 * local checks on a bad card, how the security code follows the card type, a refusal shown in an
 * alert, an unknown and a known promo code, the terms page, and finally a booking charged the
 * lowered total. Each stage starts from the form state the one before left behind, so moving steps
 * around changes what is being tested. toPayment brings the screen to the payment page.
 */
package com.dralatia.booking;

import static com.dralatia.AppDriver.click;
import static com.dralatia.AppDriver.screenText;
import static com.dralatia.AppDriver.waitUntil;
import static com.dralatia.booking.BookingSteps.NEXT_YEAR;
import static com.dralatia.booking.BookingSteps.alertMessage;
import static com.dralatia.booking.BookingSteps.applyPromo;
import static com.dralatia.booking.BookingSteps.bookIt;
import static com.dralatia.booking.BookingSteps.dismissAlert;
import static com.dralatia.booking.BookingSteps.header;
import static com.dralatia.booking.BookingSteps.money;
import static com.dralatia.booking.BookingSteps.payWithCard;
import static com.dralatia.booking.BookingSteps.text;
import static com.dralatia.booking.BookingSteps.toPayment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dralatia.R;
import com.dralatia.activities.BookingActivity;
import com.dralatia.activities.ConfirmationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The payment form, reached from the program's start: cards the checks refuse stay on the form,
 * a card the server refuses shows its message, an unknown promo code shows the server's error and
 * a known one lowers the total that is then charged; the hotel terms open and close in place.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormTest {

    @Test
    public void cardChecksPromoCodesAndTerms() {
        BookingActivity booking = toPayment();
        // With nothing filled in, all five messages are listed together.
        click(booking, R.id.btn_bookit);
        String errors = text(booking, R.id.tv_payment_error_list);
        assertTrue(errors, errors.contains("Please select the Card Type.") && errors.contains("Please enter the Card Number.")
                && errors.contains("Please select the Expiration Month.")
                && errors.contains("Please enter the Security Code.") && errors.contains("You must agree to the terms and conditions."));

        // Three separate checks fail here: the number ending in 2, an expiry two years before
        // NEXT_YEAR, and a two-digit code. Their messages appear in that order, one per line, and
        // trim drops any trailing newline.
        payWithCard(booking, "Visa", "4111111111111112", NEXT_YEAR - 2, "12");
        click(booking, R.id.btn_bookit);
        assertEquals("Invalid Credit Card Number.\nPlease enter a valid future date for the Card Expiration Date.\n"
                + "Invalid Security Code.", text(booking, R.id.tv_payment_error_list).trim());
        // American Express keeps a four-digit code. After switching to MasterCard the same "1234"
        // reads back as "123", so the code's length follows the card type.
        payWithCard(booking, "American Express", "378282246310005", NEXT_YEAR, "1234");
        assertEquals("1234", text(booking, R.id.tv_booking_cc_csc));
        payWithCard(booking, "MasterCard", "4111111111111111", NEXT_YEAR, "1234");
        assertEquals("123", text(booking, R.id.tv_booking_cc_csc));
        // A Visa number under the MasterCard type passes the list checks but is refused with an
        // alert. The null check confirms no confirmation was started.
        click(booking, R.id.btn_bookit);
        assertEquals("The card number does not match the card type.", alertMessage());
        dismissAlert();
        assertNull(shadowOf(booking).peekNextStartedActivity());

        // Total and subtotal are read before any promo. "BOGUS" must leave the total unchanged.
        String total = text(booking, R.id.tv_booking_billing_total);
        BigDecimal subtotal = money(text(booking, R.id.tv_booking_billing_subtotal));
        applyPromo(booking, "BOGUS");
        assertEquals("The promo code BOGUS is not valid.", alertMessage());
        dismissAlert();
        assertEquals(total, text(booking, R.id.tv_booking_billing_total));
        applyPromo(booking, "spring10");
        waitUntil("the coupon", () -> screenText(booking).contains("SPRING10: 10% off"));
        // The discount is a tenth of the subtotal, rounded half-up to cents. A subtotal of 245.55
        // gives 24.555, which rounds to 24.56 and shows as "-$24.56"; the total must fall by
        // exactly that amount.
        BigDecimal off = subtotal.divide(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);
        assertTrue(screenText(booking).contains("-$" + off));
        String lowered = text(booking, R.id.tv_booking_billing_total);
        assertEquals(money(total).subtract(off), money(lowered));

        click(booking, R.id.rl_payment_hotel_terms);
        assertEquals("Terms", header(booking));
        // The terms are loaded into the WebView with loadDataWithBaseURL, and the Robolectric
        // shadow keeps the last data passed.
        String shown = shadowOf((WebView) booking.findViewById(R.id.termsWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("A valid photo ID and credit card are required at check-in."));
        // Going back returns to the payment page in the same activity, with the coupon still
        // applied.
        click(booking, R.id.btn_booking_prev);
        assertEquals("Booking", header(booking));

        payWithCard(booking, "Visa", "4111111111111111", NEXT_YEAR, "123");
        ConfirmationActivity confirmation = bookIt(booking);
        // The charged total shown on the confirmation is the lowered one, so the coupon survives
        // the terms visit and the earlier refusal.
        assertTrue(screenText(confirmation).contains(lowered));
    }
}
