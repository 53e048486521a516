package com.dralatia.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dralatia.BIApplication;
import com.dralatia.activities.FlightsListActivity;
import com.dralatia.activities.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that contain helpful methods for processing errors messages
 *
 */
public class ErrorHelper 
{
	private static final String LOG_TAG = ErrorHelper.class.getSimpleName();
	
	// Pre-defined list of errors that are "fatal". No go back by the user
	public static List<String> fatalErrors = new ArrayList<String>(
			Arrays.asList("EndpointNotFound", "IncompleteDataObject", 
					"InvalidMessage", "InvalidReservation", "InvalidSearchId", 
					"InvalidUpdateCriteria", "RecordNotFound"));
	
	// Error code returned when the selected flight is no longer available
	public static String flightNotAvailableError = "FlightNotAvailable";
	private static String notActivatedError = "UserNotActivated";
	private static String invalidUserError = "InvalidUser";
	
	
	
	/**
	 * Check whether the passed in error code is fatal or not
	 * @param errorCode error code to check
	 * @return true if the passed in error code is a fatal error
	 */
	public static boolean isFatalError(String errorCode)
	{
		return fatalErrors.contains(errorCode);
	}
	
	
	public static boolean isNotActivatedError(String erroCode)
	{
		return notActivatedError.equals(erroCode);
	}
	
	public static boolean isInvalidUser(String errorCode)
	{
		return invalidUserError.equals(errorCode);
	}

	// Checks for the flight not available error
	public static boolean isFlightNotavailableError(String errorCode)
	{
		return flightNotAvailableError.equals(errorCode);
	}
	

	
	/**
	 * Handles fatal and flight-not-available errors by navigating away from the current activity
	 * @param activity
	 * @param errorCode
	 * @return true if the error was handled here
	 */
	public static boolean processFatalErrors(Activity activity, String errorCode)
	{
		Log.d(LOG_TAG, "In processFatalErrors, errorCode = " + errorCode);
		// True means an activity was started here. The current activity is not finished.
		boolean isFatal = true;
		if (isFatalError(errorCode))
		{
			Intent i = new Intent(activity, HomeActivity.class);
			i.putExtra("aFatalErrorOccurred", "A fatal error has occurred. Please search again.");
			activity.startActivity(i);
		}
		else if (isFlightNotavailableError(errorCode))
		{
			// track that the selected flight is not available and send the user back to flight selection
			BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryError", "BookItAnalyticsEventActionFlightUnavailable", errorCode, null);
			
			// Reuses the current intent so its extras reach the flight list.
			Intent i = activity.getIntent();
			i.putExtras(activity.getIntent().getExtras());
			i.setClass(activity, FlightsListActivity.class);
			activity.startActivity(i);
			
		}
		else
		{
			// Includes a null errorCode, which matches no code.
			isFatal = false;
		}

		return isFatal;
	}
	
	
}
