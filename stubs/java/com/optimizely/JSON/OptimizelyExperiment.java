// Stand-in for com.optimizely.JSON.OptimizelyExperiment (Optimizely Android SDK), which no
// registry serves: an experiment's id and whether it is running.
package com.optimizely.JSON;

public class OptimizelyExperiment {

    private final String experimentId;
    private final boolean active;

    public OptimizelyExperiment(String experimentId, boolean active) {
        this.experimentId = experimentId;
        this.active = active;
    }

    public String getExperimentId() {
        return experimentId;
    }

    public boolean isActive() {
        return active;
    }
}
