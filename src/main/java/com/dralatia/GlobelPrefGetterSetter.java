package com.dralatia;

import android.app.Activity;

import com.dralatia.data.Search;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @Description this class is getter/setter for prefrence. This class contains static methods to set values or get values from prefrence.
 */
public class GlobelPrefGetterSetter {


    /**
     * @methodName setBreakDownData
     * @return void
     * @Description this method sets breakdown data to prefrence if it is not null.
     **/
    public static void setBreakDownData(Activity activity , String breakdownData){
        // Every setter in this class skips null and leaves the earlier value in place, so no key
        // can be cleared through it.
        if (breakdownData != null) {

            PreferencesConnector.writeString(activity, PreferencesConnector.BREAKDOWNDATA, breakdownData);
        }
    }

    /**
     * @methodName getBreakDownData
     * @return String
     * @Description this method gets breakdown data from preferance.
     **/
    public static String getBreakDownData(Activity activity ) {

        // Returns null when the key was never written.
        return PreferencesConnector.readString(activity,
                PreferencesConnector.BREAKDOWNDATA, null);
    }

    /**
     * @methodName getHANDLEITINARYORIENTATION
     * @return String
     * @Description this method gets the itinarary orientation flag from preferance.
     **/

    public static String getHANDLEITINARYORIENTATION(Activity activity ) {

        // The flag is kept as a string; no other type is stored under this key.
        return PreferencesConnector.readString(activity,
                PreferencesConnector.HANDLEITINARYORIENTATION, null);
    }
    /**
     * @methodName setHANDLEITINARYORIENTATION
     * @return void
     * @Description this method sets the itinarary orientation flag to preferance if it is not null.
     **/

    public static void setHANDLEITINARYORIENTATION(Activity activity, String flag) {
        // The write is committed before this returns, so a getter called right after sees the new
        // value.
        if (flag != null) {
            PreferencesConnector.writeString(activity, PreferencesConnector.HANDLEITINARYORIENTATION, flag);

        }
    }

    /**
     * @methodName setCheckOutType
     * @return void
     * @Description this method sets checkout type to preference if it is not null.
     **/
    public static void setCheckOutType(Activity activity, String checkoutType) {
        // A null checkout type leaves the previous one stored.
        if (checkoutType!= null) {

            PreferencesConnector.writeString(activity, PreferencesConnector.CHECKOUT_TYPE_KEY, checkoutType);
        }
    }

    /**
     * @methodName getCheckOutType
     * @return String
     * @Description this method gets checkout type from preference.
     **/
    public static String getCheckOutType(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.CHECKOUT_TYPE_KEY, null);
    }

    /**
     * @methodName setPackageTypeForSummery
     * @return void
     * @Description this method sets package type for summery if it is not null.
     **/

    public static void setPackageTypeForSummery(Activity activity, String packageType) {
        // The summary package type has its own key and does not change PACKAGE_TYPE_KEY.
        if (packageType != null) {

            // write packageType data.
            PreferencesConnector.writeString(activity, PreferencesConnector.PACKAGE_TYPE_FOR_SUMMENRY, packageType);

        }


    }

    /**
     * @methodName getPackageTypeForSummery
     * @return String
     * @Description this method gets package type for summery.
     **/
    public static String getPackageTypeForSummery(Activity activity ) {
        return PreferencesConnector.readString(activity,
                PreferencesConnector.PACKAGE_TYPE_FOR_SUMMENRY, null);
    }


    /**
     * @methodName setPackageType
     * @return void
     * @Description this method sets package type if it is not null.
     **/
    public static void setPackageType(Activity activity, String packageType) {
        if (packageType != null) {


            // The write replaces any earlier value; only the latest one is kept.
            PreferencesConnector.writeString(activity, PreferencesConnector.PACKAGE_TYPE_KEY, packageType);

        }
    }

    /**
     * @methodName setPackageTypeChange
     * @return void
     * @Description this method sets changed package type if it is not null.
     **/
    public static void setPackageTypeChange(Activity activity, String packageType) {
        if (packageType != null) {


            // The _Change key is independent of PACKAGE_TYPE_KEY. Writing one never updates the
            // other, so the two can differ.
            PreferencesConnector.writeString(activity, PreferencesConnector.PACKAGE_TYPE_KEY_Change, packageType);

        }
    }

    /**
     * @methodName getPackageType
     * @return String
     * @Description this method gets package type.
     **/
    public static String getPackageType(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.PACKAGE_TYPE_KEY, null);
    }

    /**
     * @methodName getPackageTypeChange
     * @return String
     * @Description this method gets changed package type.
     **/
    public static String getPackageTypeChange(Activity activity ) {

        // Returns null until setPackageTypeChange has stored a non-null value.
        return PreferencesConnector.readString(activity,
                PreferencesConnector.PACKAGE_TYPE_KEY_Change, null);
    }


    /**
     * @methodName setPreviousResultId
     * @return void
     * @Description this method sets previous result id if it is not null.
     **/

    public static void setPreviousResultId(Activity activity, String previousResultId) {
        if (previousResultId != null) {


            // The previous result id is a separate key from RESULT_ID_KEY. Callers must copy
            // values between them themselves.
            PreferencesConnector.writeString(activity, PreferencesConnector.PREVIOUS_RESULT_ID_KEY, previousResultId);

        }


    }

    /**
     * @methodName getPreviousResultId
     * @return String
     * @Description this method gets previous result id.
     **/
    public static String getPreviousResultId(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.PREVIOUS_RESULT_ID_KEY, null);
    }

    /**
     * @methodName setRoomId
     * @return void
     * @Description this method sets room id if it is not null.
     **/
    public static void setRoomId(Activity activity, String roomId) {
        if (roomId != null) {


            PreferencesConnector.writeString(activity, PreferencesConnector.ROOM_ID_KEY, roomId);

        }


    }

    /**
     * @methodName setRoomIdChange
     * @return void
     * @Description this method sets changed room id if it is not null.
     **/
    public static void setRoomIdChange(Activity activity, String roomId) {
        if (roomId != null) {


            // Stored under ROOM_ID_KEY_Change; getRoomId is not affected.
            PreferencesConnector.writeString(activity, PreferencesConnector.ROOM_ID_KEY_Change, roomId);

        }


    }

    /**
     * @methodName getRoomId
     * @return String
     * @Description this method gets room id.
     **/
    public static String getRoomId(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.ROOM_ID_KEY, null);
    }

    /**
     * @methodName getRoomIdChange
     * @return String
     * @Description this method gets changed room id.
     **/
    public static String getRoomIdChange(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.ROOM_ID_KEY_Change, null);
    }


    /**
     * @methodName setResultId
     * @return void
     * @Description this method sets result id if it is not null.
     **/
    public static void setResultId(Activity activity, String resultId) {
        if (resultId != null) {

            // An empty string is not null, so it is stored and read back as "".
            PreferencesConnector.writeString(activity, PreferencesConnector.RESULT_ID_KEY, resultId);

        }


    }

    /**
     * @methodName setResultIdChange
     * @return void
     * @Description this method sets changed result id if it is not null.
     **/
    public static void setResultIdChange(Activity activity, String resultId) {
        if (resultId != null) {

            // Stored under RESULT_ID_KEY_Change; getResultId is not affected.
            PreferencesConnector.writeString(activity, PreferencesConnector.RESULT_ID_KEY_Change, resultId);

        }


    }

    /**
     * @methodName getResultId
     * @return String
     * @Description this method gets result id.
     **/
    public static String getResultId(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.RESULT_ID_KEY, null);
    }

    /**
     * @methodName getResultIdChange
     * @return String
     * @Description this method gets changed result id.
     **/
    public static String getResultIdChange(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.RESULT_ID_KEY_Change, null);
    }

    /**
     * @methodName setSPECIALCHEK
     * @return void
     * @Description this method sets special check if it is not null.
     **/

    public static void setSPECIALCHEK(Activity activity, String special) {
        if (special != null) {

            // Stored under the key SPECIALCHECKFORHTLCHG.
            PreferencesConnector.writeString(activity, PreferencesConnector.SPECIALCHECKFORHTLCHG, special);

        }


    }

    /**
     * @methodName getSPECIALCHEK
     * @return String
     * @Description this method gets special check.
     **/

    public static String getSPECIALCHEK(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.SPECIALCHECKFORHTLCHG, null);
    }

    /**
     * @methodName setHotelId
     * @return void
     * @Description this method sets hotel id if it is not null.
     **/
    public static void setHotelId(Activity activity, String hotelId) {
        if (hotelId != null) {


            PreferencesConnector.writeString(activity, PreferencesConnector.HOTEL_ID_KEY, hotelId);

        }


    }

    /**
     * @methodName setHotelIdChange
     * @return void
     * @Description this method sets changed hotel id if it is not null.
     **/
    public static void setHotelIdChange(Activity activity, String hotelIdChanged) {
        if (hotelIdChanged != null) {


            // The key constant here is HOTEL_ID_KEY_Changed, spelled differently from the other
            // _Change constants.
            PreferencesConnector.writeString(activity, PreferencesConnector.HOTEL_ID_KEY_Changed, hotelIdChanged);

        }


    }

    /**
     * @methodName getHotelId
     * @return String
     * @Description this method gets hotel id.
     **/
    public static String getHotelId(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.HOTEL_ID_KEY, null);
    }

    /**
     * @methodName getHotelIdChange
     * @return String
     * @Description this method gets changed hotel id.
     **/
    public static String getHotelIdChange(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.HOTEL_ID_KEY_Changed, null);
    }

    /**
     * @methodName setSearchChanged
     * @return void
     * @Description this method sets search changed if it is not null.
     **/
    public static void setSearchChanged(Activity activity, String searchChanged) {
        if (searchChanged != null) {


            // The value is a string, so callers compare text, not a boolean.
            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_CHANGED, searchChanged);

        }


    }


    /**
     * @methodName setSearchChangedChange
     * @return void
     * @Description this method sets the changed search changed value if it is not null.
     **/
    public static void setSearchChangedChange(Activity activity, String searchChanged) {
        if (searchChanged != null) {


            // Stored under SEARCH_CHANGED_Change, separate from SEARCH_CHANGED.
            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_CHANGED_Change, searchChanged);

        }


    }

    /**
     * @methodName getSearchChanged
     * @return String
     * @Description this method gets search changed.
     **/
    public static String getSearchChanged(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_CHANGED, null);
    }


    /**
     * @methodName getSearchChangedChange
     * @return String
     * @Description this method gets the changed search changed value.
     **/
    public static String getSearchChangedChange(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_CHANGED_Change, null);
    }


    /**
     * @methodName setSearchId
     * @return void
     * @Description this method sets search id if it is not null.
     **/
    public static void setSearchId(Activity activity, String searchId) {
        if (searchId != null) {

            // Stored under SEARCH_ID_KEY, separate from SEARCH_ID_KEY_Change.
            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_ID_KEY, searchId);

        }


    }


    /**
     * @methodName setSearchIdChange
     * @return void
     * @Description this method sets changed search id if it is not null.
     **/
    public static void setSearchIdChange(Activity activity, String searchId) {
        if (searchId != null) {

            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_ID_KEY_Change, searchId);

        }


    }

    /**
     * @methodName getSearchId
     * @return String
     * @Description this method gets search id.
     **/
    public static String getSearchId(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_ID_KEY, null);
    }


    /**
     * @methodName getSearchIdChange
     * @return String
     * @Description this method gets changed search id.
     **/
    public static String getSearchIdChange(Activity activity ) {

        return PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_ID_KEY_Change, null);
    }


    /**
     * @methodName setSearchObj
     * @return void
     * @Description this method stores the search object as json if it is not null.
     **/
    public static void setSearchObj(Activity activity, Search search) {
        // The JSON is built before the null check. For a null search Gson yields the text "null",
        // which is then dropped.
        Gson gson = new Gson();
        String searchData = gson.toJson(search);

        if (search != null) {


            // write search data.
            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_KEY, searchData);

        }


    }

    /**
     * @methodName setSearchObjChange
     * @return void
     * @Description this method stores the changed search object as json if it is not null.
     **/
    public static void setSearchObjChange(Activity activity, Search search) {
        // The same order as setSearchObj applies: serialise first, then skip the write for null.
        Gson gson = new Gson();
        String searchData = gson.toJson(search);

        if (search != null) {


            // write search data.
            PreferencesConnector.writeString(activity, PreferencesConnector.SEARCH_KEY_Change, searchData);

        }


    }


    /**
     * @methodName getSearchObj
     * @return Search
     * @Description this method gets the stored search object, or null if none is stored.
     **/
    public static Search getSearchObj(Activity activity ) {

        // Stays null when nothing is stored under SEARCH_KEY.
        Search search = null;
        String data = PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_KEY, null);

        if (data != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures Search as the target type; for a
            // non-generic class it matches Search.class.
            Type type = new TypeToken<Search>() {
            }.getType();
            // Gson throws JsonSyntaxException if the stored text is not valid JSON. Fields absent
            // from the stored JSON keep the defaults Gson gives them.
            search = gson.fromJson(data, type);
        }

        return search;
    }


    /**
     * @methodName getSearchObjChange
     * @return Search
     * @Description this method gets the stored changed search object, or null if none is stored.
     **/
    public static Search getSearchObjChange(Activity activity ) {

        Search search = null;
        String data = PreferencesConnector.readString(activity,
                PreferencesConnector.SEARCH_KEY_Change, null);

        if (data != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<Search>() {
            }.getType();
            // Same parsing rules as getSearchObj, applied to the text under SEARCH_KEY_Change.
            search = gson.fromJson(data, type);
        }

        return search;
    }


}
