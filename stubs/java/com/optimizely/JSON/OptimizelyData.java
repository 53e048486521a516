// Stand-in for the Optimizely Android SDK's project data (experiments by id, goals), which no
// registry serves. The stand-in project is empty.
package com.optimizely.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizelyData {

    private final Map<String, OptimizelyExperiment> experimentsById = new HashMap<String, OptimizelyExperiment>();
    private final List<OptimizelyGoal> goals = new ArrayList<OptimizelyGoal>();

    public Map<String, OptimizelyExperiment> getExperimentsById() {
        return experimentsById;
    }

    public List<OptimizelyGoal> getGoals() {
        return goals;
    }
}
