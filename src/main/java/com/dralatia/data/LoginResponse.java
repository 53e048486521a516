/*
 * Holds the session and member ids from a login reply, parsed from JSON with a shared Gson
 * instance. fromJSON logs any parse error and returns null, so callers must check.
 */
package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;

@SuppressWarnings("UnusedDeclaration")
public class LoginResponse {
    private static final String LOG_TAG = "LoginResponse";

    private static Gson gson = new Gson();

    public String sessionId;
    public String memberId;

    public static LoginResponse fromJSON(String jsonString) {
        LoginResponse result = null;

        try {
            result = gson.fromJson(jsonString, LoginResponse.class);
        }
        catch (Exception exception) {
            Log.e(LOG_TAG, "error in parsing Location json: " + jsonString, exception);
        }

        return result;
    }
}
