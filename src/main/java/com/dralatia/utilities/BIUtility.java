/*
 * Static helpers for formatting flight and booking dates, hotel promotion text and price
 * differences, plus a telephony check. They also read and write member data kept in the
 * SharedPreferences returned by BIApplication.getMemberSettings(). Stored values live under fixed
 * keys, so each getter pairs with a saver, e.g. saveSearch/getSearch on "searchSave". Every writer
 * calls commit(), which writes synchronously on the calling thread. Login state comes from the
 * presence of both "memberId" and "sessionId", which saveBasicMemberSettings sets and
 * clearSessionId or clearMemberSettings remove.
 */
package com.dralatia.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dralatia.BIApplication;
import com.dralatia.data.Location;
import com.dralatia.data.Rate;
import com.dralatia.data.Search;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.members.Member;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BIUtility
{
	private static final String LOG_TAG = "BIUtility";

	public static Context applicationContext = null;

	// input yyyy-MM-dd, output e.g. Mar 26, 2013; returns the input unchanged if it can't be parsed
	public static String getFlightFormatDate(String strDate)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse(String) only needs a date at the start of the text, so trailing text such as a
			// time is ignored: "2013-03-26 10:00" still parses.
			Date date = formatter.parse(strDate);
			formatter = new SimpleDateFormat("MMM dd, yyyy");
			strDate = formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}

	//  day output: Fri, 8 Feb 2013, 11:51:AM
	public static String getBookingFormatDate(String strDate)
	{
		// Starts empty, so a parse failure returns "" rather than the raw input as
		// getFlightFormatDate does.
		String output = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date date = formatter.parse(strDate);
			// Example: "2013-02-08 11:51:00" becomes "Fri, 8 Feb 2013, 11:51:AM". The colon before
			// the AM/PM marker comes from this pattern, and day and month names follow the default
			// locale.
			formatter = new SimpleDateFormat("E, d MMM yyyy, h:mm:a");
			strDate = formatter.format(date);
			output = strDate;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Accepts 2 string dates and calculates the difference of from and to time.
	 * Output is in hours and minutes.
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String calculateTotalTime(final String fromTime, final String toTime)
	{
	    // The seconds format is tried first. Any failure in either string re-parses both with the
	    // minute-only format, so the two dates always come from the same attempt.
	    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date d1 = null;
	    Date d2 = null;
	    String timetotal = "";

	    try
	    {
	        d1 = format.parse( fromTime );
	        d2 = format.parse( toTime );


	    }
	    catch (final ParseException e)
	    {
	    	// Because parse ignores trailing text, this format also accepts strings that carry
	    	// seconds, reading only up to the minutes.
	    	final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	try
		    {
		        d1 = format2.parse( fromTime );
		        d2 = format2.parse( toTime );
		    }
		    catch (final ParseException e1)
		    {
		    	Log.e( LOG_TAG, "An exception occurred when parsing dates from the BookitAPI ", e1 );
		        e1.printStackTrace();
		    }
	    }

	    // If either string fails both formats, a date stays null and "" is returned.
	    if ( d1 != null && d2 != null )
        {
		    //in milliseconds
		    final long diff = d2.getTime() - d1.getTime();

		    final long diffseconds = diff / 1000 % 60;
		    final long diffminutes = diff / (60 * 1000) % 60;
		    // Hours are not wrapped at 24, so multi-day spans show large hour counts. Example:
		    // 05:30:00 to 08:15:00 gives 9,900,000 ms; 9,900,000 / 60,000 = 165, and 165 % 60 = 45
		    // minutes; 9,900,000 / 3,600,000 = 2 hours, giving "2h 45m".
		    final long diffhours = diff / (60 * 60 * 1000);

		    timetotal = Integer.toString( (int) diffhours ) + "h " + Integer.toString( (int) diffminutes) + "m";
        }

	    return timetotal;
	}

	/**
	 * Formats the time parts of two date strings as "h:mm a to h:mm a".
	 */
	public static String calculateTravelTime(final String fromTime, final String toTime)
	{
		String outputTime = "";

		try
		{
			// input format for our activity xmls
			// 2013-10-16 05:30:00
			final String fromTimeShort = fromTime.substring( 11 );
			final String toTimeShort = toTime.substring( 11 );

			// parse the shortened time strings
			final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

			final SimpleDateFormat outputFormat = new SimpleDateFormat( "h:mm a" );

			// "HH:mm" reads "05:30" and ignores the trailing ":00". With "17:05:00" as the end
			// time the output is e.g. "5:30 AM to 5:05 PM", the marker following the default
			// locale.
			final Date d1 = shortTimeFormat.parse( fromTimeShort );
			final Date d2 = shortTimeFormat.parse( toTimeShort );

			outputTime = outputFormat.format( d1 ) + " to " + outputFormat.format( d2 );
		}
		catch (final ParseException e1)
		{
			Log.e( LOG_TAG, "An error occurred when calculating travel time for flight", e1 );
		}

		return outputTime;
	}

	public static String getHotelPromotional(final AppHotel hotel, final Rate rate)
	{
        // The two messages are joined with no separator, and either may be empty.
        final String promo = hotel.getLowPriceRoom().roomQuantityMessaging + hotel.getLowPriceRoom().timeSensitiveMessaging;
		return promo;
	}

    public static String getHotelRoomPromotional(final AppHotel hotel, final Rate rate)
    {
        final StringBuilder promoBuilder = new StringBuilder();

        // Each non-empty message becomes its own line, in the order room quantity, time-sensitive,
        // promotion headline, coupon headline. All four strings and their holders must be
        // non-null, since isEmpty is called on them directly.
        if ( !hotel.getLowPriceRoom().roomQuantityMessaging.isEmpty() )
        {
            promoBuilder.append( hotel.getLowPriceRoom().roomQuantityMessaging );
            promoBuilder.append( "\n" );
        }

        if ( !hotel.getLowPriceRoom().timeSensitiveMessaging.isEmpty() )
        {
            promoBuilder.append( hotel.getLowPriceRoom().timeSensitiveMessaging );
            promoBuilder.append( "\n" );
        }

        if ( !rate.promotion.headline.isEmpty() )
        {
            promoBuilder.append( rate.promotion.headline );
            promoBuilder.append( "\n" );
        }

        if ( !rate.coupon.headline.isEmpty() )
        {
            promoBuilder.append( rate.coupon.headline );
            promoBuilder.append( "\n" );
        }
        // The result ends with a newline when any line was added, and is "" when all four are
        // empty.
        return promoBuilder.toString();
    }

	/*
	 * Calculates the difference between two rates (currentRate - bookedRate)
	 *
	 */
	public static BigDecimal getPriceDifference(final float currentRate, final float bookedRate)
	{
		// Float.toString gives the shortest decimal that round-trips, so BigDecimal sees "10.001"
		// rather than the float's binary expansion. ROUND_UP rounds away from zero: 10.001 becomes
		// 10.01, so 10.001 minus 9.5 gives 10.01 - 9.50 = 0.51.
		final BigDecimal newRate = new BigDecimal(Float.toString( currentRate )).setScale( 2, BigDecimal.ROUND_UP );

		final BigDecimal originalRate = new BigDecimal(Float.toString( bookedRate )).setScale( 2, BigDecimal.ROUND_UP );

		return newRate.subtract( originalRate );
	}

	/*
	 * Gets a formatted string of the price difference.
	 */
	public static String getPriceDifference(final float currentRate, final float originalRate, final String currencyCode)
	{
		final BigDecimal priceDiff = getPriceDifference( currentRate, originalRate );

		String formattedPriceChange = "";
		final NumberFormat rateFormatter = Rate.DisplayRate.getMoneyFormatter( currencyCode );

		// BigDecimal.compareTo returns exactly -1, 0 or 1, so these three cases cover every
		// result.
		switch ( priceDiff.compareTo(BigDecimal.ZERO) )
		{
			case ( -1 ):
			    final DecimalFormat decFormat = ( DecimalFormat ) rateFormatter;
			    // The formatter must be a DecimalFormat for this cast. The negative prefix is
			    // replaced so a negative amount reads as a minus and symbol, e.g. "-$5.25" for a
			    // dollar formatter, and the suffix is cleared.
			    decFormat.setNegativePrefix( "-" + decFormat.getCurrency().getSymbol() );
			    decFormat.setNegativeSuffix( "" );
			    formattedPriceChange = decFormat.format( priceDiff );
				break;
			case ( 0 ):
				formattedPriceChange = "Same Price";
				break;
			case ( 1 ):
				// Positive differences get an explicit plus sign, e.g. "+$3.00" for a dollar
				// formatter.
				formattedPriceChange = "+" + rateFormatter.format( priceDiff );
				break;
			default:
				break;
		}

		return formattedPriceChange;
	}

	/** Returns true if this device is capable of making phone calls. */
	public static boolean hasPhoneAbility(final Context context)
	{
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		// PHONE_TYPE_NONE is reported when the device has no telephony radio.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static void updatePurchaseHistory()
	{
		// The flag is written once and only ever set to true here; clearMemberSettings leaves
		// "hasBookedTrip" in place, so it survives logout.
		if ( !BIApplication.getMemberSettings().getBoolean( "hasBookedTrip", false ) )
		{
			final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
			editor.putBoolean( "hasBookedTrip", true );
			editor.commit();
		}
	}

	public static boolean hasPurchasedATrip()
	{
		return BIApplication.getMemberSettings().getBoolean( "hasBookedTrip", false );
	}

	/*
	 * Saves the last known airport from which the user indicated he usually flies from
	 */
	public static void savePreferredAirportLocation(final Location preferredLocation)
    {
        final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
        // Stored as JSON so getPreferredAirportLocation can rebuild it with Location.fromJSON.
        editor.putString("preferredAirportLocation", Location.toJSON( preferredLocation ));
        editor.commit();
    }

	public static Location getPreferredAirportLocation()
	{
	    Location preferredLocation = null;
	    final String json = BIApplication.getMemberSettings().getString("preferredAirportLocation", "");
	    if ( !json.isEmpty() )
	    {
	        // Returns null when no location was ever saved.
	        preferredLocation = Location.fromJSON( json );
	    }

	    return preferredLocation;
	}

	public static String getVersionNumber(Context context)
	{
		String app_ver = null;
		try
		{
		    // Returns null when the package lookup fails.
		    app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("Bookit",e.getMessage());
		}

		return app_ver;
	}

	public static boolean isUserLoggedIn()
	{
		final SharedPreferences memberSettings = BIApplication.getMemberSettings();
		// Both keys must be present; clearSessionId alone is enough to make this false while
		// "memberId" remains.
		return memberSettings.contains( "memberId" ) && memberSettings.contains( "sessionId" );
	}

	public static String getMemberEmail()
	{
	    // clearMemberSettings does not remove "email", so this still returns the last saved
	    // address after logout.
	    return BIApplication.getMemberSettings().getString("email", "");
	}

	public static String getFromLocationPrefilled()
	{
		String prefferedLocation = BIApplication.getMemberSettings().getString("fromLocationPrefilled", null);
		return prefferedLocation;
	}

	public static String getSessionId()
	{
		String sessionId = BIApplication.getMemberSettings().getString("sessionId", null);
		return sessionId;
	}

	public static void clearSessionId()
	{
		// Removing only the session id leaves member id, email and profile stored.
		BIApplication.getMemberSettings().edit().remove("sessionId").commit();
	}

	public static void clearMemberSettings()
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		// Removes the login keys and saved profile; "email", the saved search, price range, alert
		// count and location keys stay.
		editor.remove("members_settings");
		editor.remove("memberId");
		editor.remove("sessionId");
		editor.remove("profile");
		editor.commit();
		Log.d(LOG_TAG, "member settings cleared, user is logged out");
	}

	public static Member getSavedMemberProfile()
	{
	    Member profile = null;
	    SharedPreferences sharedPreferences = BIApplication.getMemberSettings();
	    // Returns null both when the preferences are unavailable and when no profile JSON has been
	    // stored.
	    if ( sharedPreferences != null )
	    {
	    	String json = sharedPreferences.getString("profile", "");
	    	if ( !json.isEmpty() )
	    	{
	    	    profile = Member.fromJSON( json );
	    	}
	    }
        return profile;
	}
	public static Search getSearch()
	{
		Gson gson = new Gson();
	    String json = BIApplication.getMemberSettings().getString("searchSave", null);
	    // With no saved search, json is null and Gson returns null, so callers must handle a null
	    // Search.
	    Search obj = gson.fromJson(json, Search.class);


		return obj;
	}

	public static void saveSearch(Search search)
	{

		Gson gson = new Gson();
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		String stringSearch = gson.toJson(search);
		editor.putString("searchSave", stringSearch);
		editor.commit();
	}
	public static String getMinPrice()
	{
		// Min and max prices are stored as strings under "minValue" and "maxValue" by saveMinPrice
		// and saveMaxPrice, and read back as null until saved.
		String minPrice = BIApplication.getMemberSettings().getString("minValue", null);
		return minPrice;
	}
	public static String getMaxPrice()
	{
		String maxPrice = BIApplication.getMemberSettings().getString("maxValue", null);
		return maxPrice;
	}
	public static String getMemberAlertCount()
	{
		String alertCount = BIApplication.getMemberSettings().getString("members_alert_count", null);
		return alertCount;
	}
	public static void saveMemberAlertCount(String alertCount)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("members_alert_count", alertCount);
		editor.commit();
	}
	public static void saveMinPrice(String minPrice)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("minValue", minPrice);
		editor.commit();
	}
	public static void saveMaxPrice(String maxPrice)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("maxValue", maxPrice);
		editor.commit();
	}
	public static void saveMemberProfile(Member profile)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("profile", profile.toJson());
		editor.commit();
	}

	public static void saveBasicMemberSettings(String memberId, String sessionId, String email)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("memberId", memberId);
		editor.putString("sessionId", sessionId);
		editor.putString("email", email);
		editor.commit();
	}

	public static void saveFromLocationPrefilled(String location)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("fromLocationPrefilled" , location);
		editor.commit();
	}

	public static void saveSessionId(String sessionId)
	{
		final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		editor.putString("sessionId" , sessionId);
		editor.commit();
	}

	private static Location lastKnownNearestAirport;
	public static Location getLastKnownNearestAirport()
	{
		// Returns a new empty Location rather than null when nothing has been stored under
		// "lastKnownGpsLocation".
		Location tempLastKnownLocation = new Location();
		String json = BIApplication.getMemberSettings().getString("lastKnownGpsLocation", null);

		if(json != null)
			tempLastKnownLocation = Location.fromJSON(json);

		return tempLastKnownLocation;
	}

	/**
	 * Takes a location and saves the JSON to shared preferences.
	 */
	public static void saveLastKnownGpsLocation(final Location lastKnownLocation)
	{
	    final String lastLocJson = Location.toJSON( lastKnownLocation );
	    // Nothing is written when the JSON is null or empty, so any earlier stored location is
	    // kept.
	    if ( !TextUtils.isEmpty( lastLocJson ) )
	    {
		    final SharedPreferences.Editor editor = BIApplication.getMemberSettings().edit();
		    editor.putString( "lastKnownGpsLocation", lastLocJson );
		    editor.commit();
	    }
	}

}
