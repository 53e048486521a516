// Stand-in for com.optimizely.LogAndEvent.OptimizelyDataStore (Optimizely Android SDK), which no
// registry serves: keeps the events waiting to be sent, each under a new id, in memory for the
// life of the process. Every call resolves at once.
package com.optimizely.LogAndEvent;

import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptimizelyDataStore {

    private final Map<Long, String> pending = new LinkedHashMap<Long, String>();
    private long nextId = 1;

    public synchronized Result<Long> storeEvent(String eventJson) {
        long id = nextId++;
        pending.put(id, eventJson);
        Result<Long> result = new Result<Long>();
        result.resolve(true, id);
        return result;
    }

    public synchronized Result<ArrayList<Pair<Long, String>>> getPendingEvents() {
        ArrayList<Pair<Long, String>> events = new ArrayList<Pair<Long, String>>();
        for (Map.Entry<Long, String> entry : pending.entrySet()) {
            events.add(new Pair<Long, String>(entry.getKey(), entry.getValue()));
        }
        Result<ArrayList<Pair<Long, String>>> result = new Result<ArrayList<Pair<Long, String>>>();
        result.resolve(true, events);
        return result;
    }

    public synchronized Result<Boolean> deleteEvents(List<Long> ids) {
        for (Long id : ids) {
            pending.remove(id);
        }
        Result<Boolean> result = new Result<Boolean>();
        result.resolve(true, true);
        return result;
    }
}
