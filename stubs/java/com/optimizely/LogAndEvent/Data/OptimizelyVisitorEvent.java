// Stand-in for com.optimizely.LogAndEvent.Data.OptimizelyVisitorEvent (Optimizely Android SDK),
// which no registry serves: a visit counted for an experiment, as a flat JSON object (project
// "a", experiment "x", time in seconds "time").
package com.optimizely.LogAndEvent.Data;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimizelyVisitorEvent {

    private final Optimizely optimizely;
    private final OptimizelyExperiment experiment;
    private final long time = System.currentTimeMillis() / 1000;

    public OptimizelyVisitorEvent(Optimizely optimizely, OptimizelyExperiment experiment) {
        this.optimizely = optimizely;
        this.experiment = experiment;
    }

    public String getJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("a", optimizely.getProjectId());
            json.put("x", experiment.getExperimentId());
            json.put("time", time);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
