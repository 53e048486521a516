/*
 * Holds a page count and a total result count read from a JSON element.
 */
package com.dralatia.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class Pagination implements Serializable {
    public int pages = 0;
    /**
     * The total is read from the JSON name potentialResults. fromJSON builds a new Gson on each
     * call and returns null on any parse error, without logging.
     */
    public @SerializedName("potentialResults") int totalResults = 0;

    public static Pagination fromJSON(JsonElement jsonElement) {
        Pagination result = null;
        try {
            result = new Gson().fromJson(jsonElement, Pagination.class);
        }
        catch (Exception exception) {
            // do nothing
        }

        return result;
    }
}
