// Stand-in for com.optimizely.LogAndEvent.Data.OptimizelyEvent (Optimizely Android SDK), which no
// registry serves: a goal conversion, kept as a flat JSON object (project "a", goal "g",
// description "n", time in seconds "time") whose fields become the query of the log request.
package com.optimizely.LogAndEvent.Data;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.Optimizely;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptimizelyEvent {

    protected final Optimizely optimizely;
    private final String goalId;
    private final String description;
    private final long time = System.currentTimeMillis() / 1000;

    public OptimizelyEvent(Optimizely optimizely, String goalId, String description) {
        this.optimizely = optimizely;
        this.goalId = goalId;
        this.description = description;
    }

    /** The ids of the active experiments that track this event's goal. */
    public List<String> getAffectedExperimentData() {
        List<String> affected = new ArrayList<String>();
        Map<String, OptimizelyExperiment> experiments = optimizely.getOptimizelyData().getExperimentsById();
        for (OptimizelyGoal goal : optimizely.getOptimizelyData().getGoals()) {
            if (goal.getId() != null && goal.getId().toString().equals(goalId) && goal.getExperimentIds() != null) {
                for (String experimentId : goal.getExperimentIds()) {
                    OptimizelyExperiment experiment = experiments.get(experimentId);
                    if (experiment != null && experiment.isActive()) {
                        affected.add(experimentId);
                    }
                }
            }
        }
        return affected;
    }

    public String getJSON() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    protected JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("a", optimizely.getProjectId());
        json.put("g", goalId);
        json.put("n", description);
        json.put("time", time);
        return json;
    }
}
