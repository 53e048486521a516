/*
 * Carries the restrictedFlights value, which fromJSON fills from a Gson JSON element.
 */
package com.dralatia.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

public class SearchMetrics implements Serializable {
    private static final String LOG_TAG = "SearchMetrics";

    /**
     * Gson builds this class through its no-argument constructor, so the "NONE" default stays when
     * the JSON has no such key.
     */
    public String restrictedFlights = "NONE";

    public static SearchMetrics fromJSON(JsonElement jsonInput) {
        Gson gson = new Gson();
        SearchMetrics result = gson.fromJson(jsonInput, SearchMetrics.class);

        return result;
    }

    @Override
    public String toString() {
        return "SearchMetrics{" +
                "restrictedFlights=" + restrictedFlights +
                '}';
    }
}
