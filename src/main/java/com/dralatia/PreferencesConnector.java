/*
 * Static helpers that read and write string values in a single SharedPreferences file named
 * PREF_NAME. The key constants name each stored entry. Every call looks the preferences up again
 * through the passed Activity, so no SharedPreferences instance is cached between calls.
 */
package com.dralatia;

import android.app.Activity;
import android.content.SharedPreferences;

public class PreferencesConnector {

    // Variables and Constants.
	public static String PREF_NAME = "BoOkItPrEfErEnCe";
	public static String CHECKOUT_TYPE_KEY = "checkoutType";
	public static String BREAKDOWNDATA = "breakdownData";
	public static String PACKAGE_TYPE_FOR_SUMMENRY = "PACKAGEFORSUMMENRY";
	public static String SEARCH_KEY = "search";
	public static String SEARCH_KEY_Change = "searchChange";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    public static final int MODE = 0; 
    
    public static final String ROOM_ID_KEY = "roomId";
    public static final String SEARCH_ID_KEY = "searchId";
    public static final String RESULT_ID_KEY = "resultId";
    public static final String HOTEL_ID_KEY = "hotelId";
    public static final String SEARCH_CHANGED = "searchChanged";
    public static final String PREVIOUS_RESULT_ID_KEY = "previousResultId";
    public static final String PACKAGE_TYPE_KEY = "packageType";
	public static final String HOTEL_ID_KEY_Changed = "hotelIdChanged";
	public static final String SEARCH_CHANGED_Change = "searchChangedChange";
	public static final String SEARCH_ID_KEY_Change = "searchIdChange";
	public static final String PACKAGE_TYPE_KEY_Change = "packageTypeChange";
	public static final String ROOM_ID_KEY_Change = "roomIdChange";
	public static final String RESULT_ID_KEY_Change = "resultIdChange";
    public static final String SPECIALCHECKFORHTLCHG = "SPECIALCHECKFORHTLCHG";

    public static final String HANDLEITINARYORIENTATION = "HANDLEITINARYORIENTATION";

    // methods to write to and read from preferences.
     public static void writeString(Activity activity, String key, String value)
	{
		// commit() writes synchronously on the calling thread before returning, and its boolean
		// success result is discarded.
		getEditor(activity).putString(key, value).commit();
	}
	
	public static String readString(Activity activity, String key, String defValue)
	{
		// Returns defValue when the key has never been written. The getters that pass null
		// therefore return null on a fresh install.
		return getPreferences(activity).getString(key, defValue);
	}
	
	public static SharedPreferences getPreferences(Activity activity)
	{
		return activity.getSharedPreferences(PREF_NAME, MODE);
	}

	public static SharedPreferences.Editor getEditor(Activity activity)
	{
		return getPreferences(activity).edit();
	}

}
