/*
 * Describes one room of a search by its occupant counts and child ages. toParams flattens the room
 * into indexed rooms[...] parameter entries. getValidationErrors checks the ages against the child
 * count and returns one message for each problem it finds.
 */
package com.dralatia.data;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchRoom implements Serializable {
    private static final String LOG_TAG = "FTTRestAPI";
    public int roomNumber;          // Order in which the room appears in the list of rooms (e.g. 3rd room)
    public int adults;
    public int children;
    /**
     * Each position holds one child, in order. A 0 counts as an age not yet entered in
     * getValidationErrors, and a 1 is sent as "0-1" by toParams.
     */
    public List<Integer> ages = new ArrayList<>();

    public HashMap toParams(int roomIndex, HashMap params) {
        // A null argument starts a new map. Otherwise entries go into the caller's map, which is
        // returned so several rooms can share it under different roomIndex values.
        if (params == null) {
            params = new HashMap();
        }

        params.put(String.format("rooms[%d][adults]", roomIndex), ""+this.adults);
        params.put(String.format("rooms[%d][children]", roomIndex), ""+this.children);
        params.put(String.format("rooms[%d][roomNumber]", roomIndex), ""+this.roomNumber);
        for (int j=0; j<this.ages.size(); j++) {
            Integer childAge = this.ages.get(j);
            // For example, roomIndex 0 with ages [1, 5] gives rooms[0][ages][0]="0-1" and
            // rooms[0][ages][1]="5". The key index j is the child's list position.
            if (childAge.intValue() == 1) {
                params.put(String.format("rooms[%d][ages][%d]", roomIndex, j), "0-1");
            } else {
                params.put(String.format("rooms[%d][ages][%d]", roomIndex, j), ""+childAge);
            }
        }

        return params;
    }

    @Override
    public String toString () {
        return "SearchRoom{" +
                "roomNumber=" + roomNumber +
                ", adults=" + adults +
                ", children=" + children +
                ", ages=" + ages.toString() +
                '}';
    }

    public ValidationErrorList getValidationErrors() {
        Log.d(LOG_TAG, "in Search.getValidationErrors");
        ValidationErrorList resultList = new ValidationErrorList();

        // Check if we have filled in ages for spinner for all Children
        if (this.ages.size() == this.children) {
            // The counter is 1-based for the message. For example, roomNumber 2 with ages [0, 7]
            // yields only "Please enter a Child #1 Age in Room #2."
            int childCounter = 1;
            for (int age : this.ages) {
                if (age == 0) {
                    String errorStr = String.format("Please enter a Child #%d Age in Room #%d.", childCounter, this.roomNumber);
                    resultList.add(errorStr);
                }

                childCounter++;
            }
        } else {
            // A count mismatch adds one general message and skips the per-child checks. An empty
            // returned list means the room passed.
            String errorStr = String.format("Please enter a Child Age in Room #%d.", this.roomNumber);
            resultList.add(errorStr);
        }

        return resultList;
    }
}
