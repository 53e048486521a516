package com.dralatia.helpers;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date and calendar helper methods
 */
public class CalendarHelper
{
    private static String LOG_TAG = "FTTRestAPI";

    private final static long MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000;

    private static final String API_DATE_FORMAT = "yyyy-MM-dd";
    private static final String API_DATE_FORMAT_DELIMITER = "-";
    private static final String SEARCH_DATE_FORMAT = "MMM d, yyyy";


    /**
     * Shared gregorian calendar instance (non-lenient)
     */
    public static class StrictGregorianCalendar extends GregorianCalendar
    {
        private static StrictGregorianCalendar instance = null;

        public static StrictGregorianCalendar getInstance()
        {
            if(instance == null)
            {
                instance = new StrictGregorianCalendar();
            }

            return instance;
        }

        private StrictGregorianCalendar()
        {
            // turn off leniency
            this.setLenient(false);
        }
    }

    /**
     * returns a calendar set to January 1st of the next calendar year (time of day is left unchanged)
     * @return
     */
    public static Calendar getStartOfNextCalendarYear()
    {
        // Returns a new instance owned by the caller.
        Calendar nextJanuary1 = new GregorianCalendar();
        
		nextJanuary1.setTime(new Date());
        
		// add a year
        nextJanuary1.add(Calendar.YEAR,1);
        
		// set to January 1st
        nextJanuary1.set(Calendar.MONTH, 0);
        nextJanuary1.set(Calendar.DATE, 1);

        return nextJanuary1;

    }
    
    public static Calendar getStartOfTomorrow()
    {
    	Calendar cal = getStartOfToday();
    	cal.add(Calendar.DATE, 1);

    	return cal;
    }
    
    /**
     * Returns a Calendar object representing beginning of today (exactly midnight today)
     * @return
     */
    public static Calendar getStartOfToday()
    {
    	Calendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        
        return cal;
    }

    

    /**
     * returns whether a particular date is in the past
     * @param year
     * @param month ONE-INDEXED!  1 = January
     * @param day
     * @return
     */
    public static boolean dateIsInThePast(int year, int month, int day)
    {
        boolean isPast = false;

        Calendar rightNow = StrictGregorianCalendar.getInstance();
        rightNow.setTime(new Date());

        // The date is taken at midnight, so today's date counts as past as soon as the day has
        // begun.
        Calendar dateToTest = new GregorianCalendar(year, month-1, day);

        // in a Calendar object, month values are 0-indexed rather than 1-indexed

        if(dateToTest.before(rightNow))
            isPast = true;

        return isPast;

    }

    /**
     *
     * @param year
     * @param month ONE-INDEXED!  1 = January
     * @param day
     * @return True if date represents a valid date on the calendar.  False otherwise.
     */
    public static boolean dateIsValid(int year, int month, int day)
    {
        boolean isValid = false;

        // Only the date fields are set. The time of day remains from the last use of the shared
        // instance.
        Calendar testCal = StrictGregorianCalendar.getInstance();
        testCal.set(year, month-1, day);

        try
        {
        	@SuppressWarnings("unused")
			Date notNeeded = testCal.getTime();
        	
            isValid = true;
        }
        catch(IllegalArgumentException e)
        {
            // it's invalid.
            Log.w(LOG_TAG, String.format("invalid date of birth: %d, %d, %d", year, month, day));
        }

        return isValid;
    }


    public static Date getTodayAsDate()
    {
    	return new Date();
    }
    
    public static Date getTomorrowAsDate()
    {
    	return getOneDayAfter(new Date());
    }
    
    public static Date getSameTimeNextYearAsDate()
    {
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.YEAR, 1);
    	
    	return cal.getTime();
    }

    public static Date getOneDayAfter(Date startingDate)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startingDate);
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return calendar.getTime();
    }

    public static String dateToBIDateString(Date date)
    {
    	SimpleDateFormat dateFormatter = new SimpleDateFormat(API_DATE_FORMAT);
        
    	return dateFormatter.format(date);
    }
    
    public static String dateToSearchDisplayDate(Date date)
    {
    	SimpleDateFormat dateFormatter = new SimpleDateFormat(SEARCH_DATE_FORMAT);
        
    	return dateFormatter.format(date);
    }
    
    public static String BIDateTimeStringToDateString(String dateString)
    {
    	String dateOnlyString = "";
    	try
    	{
    		// Keeps the text before the first space. A malformed date part turns into today's
    		// display date, not "". Null input is caught and gives "".
    		String str_date = dateString.split(" ")[0]; 
	    	Date date = BIDateStringToDate(str_date);
	    	dateOnlyString = dateToSearchDisplayDate(date);
    	}
    	catch(Exception e)
    	{
    		Log.e(LOG_TAG, "An error occured when parsing date time string", e);
    	}
    	
    	return dateOnlyString;
    }

    public static Date BIDateStringToDate(String dateString)
    {
    	Date date = BIDateStringToCalendar(dateString).getTime();
    	return date;
    }
    
    public static Calendar BIDateStringToCalendar(String dateString)
    {
    	Calendar cal = null;

    	if(!TextUtils.isEmpty(dateString))
    	{
    		String[] parts = dateString.split(API_DATE_FORMAT_DELIMITER);
    		
    		// we're expecting 3 - year, month, and day
    		if(parts.length == 3)
    		{
    			try
    			{
    	    		int year = Integer.valueOf(parts[0]);
    	    		// remember, calendar month is 0-indexed
    	    		int month = (Integer.valueOf(parts[1]) - 1);
    	    		int day = Integer.valueOf(parts[2]);
    	    		
    	    		// Month has no upper bound and this calendar is lenient, so month 13 rolls
    	    		// into January of the following year.
    	    		if(year > 0 && month >=0 && day > 0)
    	    		{
    		    		// we should be good to go
    		    		cal = new GregorianCalendar();
    		    		
    		    		cal.set(Calendar.YEAR, year);
    		    		cal.set(Calendar.MONTH, month);
    		    		cal.set(Calendar.DATE, day);
    		    		
    		    		// set time to 0:00am
    		    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		    		cal.set(Calendar.MINUTE, 0);
    		    		cal.set(Calendar.SECOND, 0);
    		    		cal.set(Calendar.MILLISECOND, 0);
    	    		}
    			}
    			catch(Exception e)
    			{
    				Log.e(LOG_TAG, "exception parsing dateString " + dateString, e);
    			}    			        			
    		}
    	}
    	    	    	
    	// Empty, malformed or non-positive input gives the current moment, not midnight.
    	if(cal == null)
    	{
    		Log.w(LOG_TAG, "could not parse dateString, will return today's date");
    		cal = new GregorianCalendar();
    	}
    	
    	return cal;
    }
    
    
    /**
     * Compares two BI Format date strings and returns whether 'toDate' takes place after 'fromDate'
     * @param fromDate
     * @param toDate
     * @return
     */
    public static boolean toDateIsAfterFromDate(String fromDate, String toDate)
    {
    	return CalendarHelper.toDateIsAfterFromDate(BIDateStringToDate(fromDate), BIDateStringToDate(toDate));
    }
    
    /**
     * Compare two date objects and return whether 'toDate' takes place after 'fromDate'
     * @param fromDate
     * @param toDate
     * @return
     */
    public static boolean toDateIsAfterFromDate(Date fromDate, Date toDate)
    {
    	Calendar fromCal = Calendar.getInstance();
    	fromCal.setTime(fromDate);
    	
    	Calendar toCal = Calendar.getInstance();
    	toCal.setTime(toDate);
    	
    	return toCal.after(fromCal);
    }
    
    public static boolean dateIsAtLeastTomorrow(Date date)
    {
    	boolean isTomorrowOrAfter = false;
    	
    	Calendar startOfTomorrow = CalendarHelper.getStartOfTomorrow();
    	Calendar dateCal = Calendar.getInstance();
    	dateCal.setTime(date);
    	
    	// Uses equals as well as after so that exactly midnight counts.
    	if(dateCal.equals(startOfTomorrow) || dateCal.after(startOfTomorrow))
		{
    		isTomorrowOrAfter = true;
		}
    	
    	return isTomorrowOrAfter;
    }
    
    public static boolean dateIsAtLeastToday(Date date)
    {
    	boolean isTodayOrAfter = false;
    	
    	Calendar startOfToday = CalendarHelper.getStartOfToday();
    	Calendar dateCal = Calendar.getInstance();
    	dateCal.setTime(date);
    	        	   	
    	if(dateCal.equals(startOfToday) || dateCal.after(startOfToday))
		{
    		isTodayOrAfter = true;
		}
    	
    	return isTodayOrAfter;
    }
    
    
    /**
     * returns the number of days until the departure date
     * @param departureDate
     * @return
     */
    public static int daysUntilDeparture(String departureDate)
    {
    	long departureTime = BIDateStringToDate(departureDate).getTime();
    	departureTime += TimeZone.getDefault().getOffset(departureTime);
    	long today = new Date().getTime();
    	today += TimeZone.getDefault().getOffset(today);
    	int days = 0;
    	
    	if(departureTime > today)
    		days = (int) ((departureTime / MILLISECONDS_IN_A_DAY) - (today / MILLISECONDS_IN_A_DAY));
    		
    	return days;
    }
    
    /**
     * Returns the number of seconds since 1970 for the provided date
     * @param date
     * @return
     */
    public static int timeIntervalSince1970(Date date)
    {
    	int secondsSince1970 = (int) (date.getTime() / 1000); 
    			// 1000 milliseconds in a second
    	return secondsSince1970;
    }
}
