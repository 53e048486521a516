// Stand-in for com.optimizely.LogAndEvent.Data.OptimizelyRevenueEvent (Optimizely Android SDK),
// which no registry serves: a goal conversion that also carries a revenue value "v" (in cents).
package com.optimizely.LogAndEvent.Data;

import com.optimizely.Optimizely;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimizelyRevenueEvent extends OptimizelyEvent {

    private final int revenue;

    public OptimizelyRevenueEvent(Optimizely optimizely, String goalId, String description, int revenue) {
        super(optimizely, goalId, description);
        this.revenue = revenue;
    }

    @Override
    protected JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("v", revenue);
        return json;
    }
}
