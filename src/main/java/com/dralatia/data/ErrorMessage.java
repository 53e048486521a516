/*
 * Represents an error reply from the server as a code and a message parsed from JSON; an empty
 * code means success.
 */
package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private static final String LOG_TAG = "FTTRestAPI";

    public String code = "";
    public String message = "";

    /**
     * Leaves both fields at their empty-string defaults, which isSuccess reads as success.
     */
    public ErrorMessage() {
    }
    public ErrorMessage(String _code, String _msg) {
        code = _code;
        message = _msg;
    }

    /**
     * Builds a new Gson on each call and returns null if parsing throws or yields nothing. JSON
     * nulls are reset to empty strings so isSuccess and toString never see null.
     */
    public static ErrorMessage fromJSON(String jsonString) {
        ErrorMessage errorMessage = null;
        try {
            // Replace null values with empty strings after parsing
            Gson gson = new Gson();
            errorMessage = gson.fromJson(jsonString, ErrorMessage.class);
            if (errorMessage != null) {
                if (errorMessage.code == null) errorMessage.code = "";
                if (errorMessage.message == null) errorMessage.message = "";
            }
        }
        catch(Exception e) {
            Log.e(LOG_TAG,"error in parsing ErrorMessage json: " + jsonString,e);
        }
        return errorMessage;
    }

    /**
     * For example, {"code":"","message":"ok"} counts as success, while {"code":"E1"} counts as
     * failure.
     */
    public boolean isSuccess() {
        return code.isEmpty();
    }

    @Override
    public String toString() {
        return "ErrorMessage{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
