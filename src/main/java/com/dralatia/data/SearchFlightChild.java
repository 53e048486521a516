/*
 * Holds one child's age and lap setting for a flight search and writes them into a parameter map,
 * with each key indexed by the child's position.
 */
package com.dralatia.data;

import java.io.Serializable;
import java.util.HashMap;

public class SearchFlightChild implements Serializable {

    public int age = 0;
    public int lap = 0;

    /**
     * Adds to the caller's map and returns that same map, so params must be non-null. For example,
     * lapIndex 2 with age 1 and lap 0 adds flightChildAges[2][age]=1 and
     * flightChildAges[2][lap]=0.
     */
    public HashMap toParams(int lapIndex, HashMap params) {
        String ageKey = String.format("flightChildAges[%d][age]", lapIndex);
        params.put(ageKey, Integer.toString(age));
        // The lap value is only sent for the youngest age selection
        if (age == 1) {
            String lapKey = String.format("flightChildAges[%d][lap]", lapIndex);
            params.put(lapKey, Integer.toString(lap));
        }

        return params;
    }

    @Override
    public String toString () {
        return "flightChildAge{" +
                "age=" + age +
                ", lap=" + lap +
                '}';
    }
}
