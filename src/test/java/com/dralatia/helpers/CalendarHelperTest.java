/*
 * Checks CalendarHelper's date conversions and rules on dates counted from today, plus
 * FieldHelper's airport-code parsing, under Robolectric.
 */
package com.dralatia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date rules the search form and the guest form rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    @Test
    public void searchDatesRoundTripAndOrder() {
        Date tomorrow = CalendarHelper.getTomorrowAsDate();
        Date after = CalendarHelper.getOneDayAfter(tomorrow);
        String from = CalendarHelper.dateToBIDateString(tomorrow);
        String to = CalendarHelper.dateToBIDateString(after);

        // Formatting, parsing and formatting again must give back the same string, so both
        // conversions use one format.
        assertEquals(from, CalendarHelper.dateToBIDateString(CalendarHelper.BIDateStringToDate(from)));
        assertTrue(CalendarHelper.toDateIsAfterFromDate(from, to));
        assertFalse(CalendarHelper.toDateIsAfterFromDate(to, from));
        // The departure is the day after tomorrow, so it lies two days from today.
        assertEquals(2, CalendarHelper.daysUntilDeparture(to));
    }

    @Test
    public void birthDatesAreCheckedOnTheCalendar() {
        // 2000 is divisible by 400 and so is a leap year, while 2001 is not, so February 29 is
        // valid only in the first.
        assertTrue(CalendarHelper.dateIsValid(2000, 2, 29));
        assertFalse(CalendarHelper.dateIsValid(2001, 2, 29));
        assertTrue(CalendarHelper.dateIsInThePast(1990, 6, 1));
        assertFalse(CalendarHelper.dateIsInThePast(2999, 6, 1));
    }

    @Test
    public void airportCodeIsTakenFromTheParentheses() {
        assertEquals("BOS", FieldHelper.parseAirportCode("Boston, Logan Intl (BOS)"));
        // Empty input gives an empty code rather than an exception.
        assertEquals("", FieldHelper.parseAirportCode(""));
    }
}
