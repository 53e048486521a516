// Stand-in for com.optimizely.JSON.OptimizelyGoal (Optimizely Android SDK), which no registry
// serves: a goal's id, type (e.g. "CUSTOM_EVENT"), event name (null matches any) and the ids of
// the experiments that track it.
package com.optimizely.JSON;

import java.util.List;

public class OptimizelyGoal {

    private final Long id;
    private final String type;
    private final String event;
    private final List<String> experimentIds;

    public OptimizelyGoal(Long id, String type, String event, List<String> experimentIds) {
        this.id = id;
        this.type = type;
        this.event = event;
        this.experimentIds = experimentIds;
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public List<String> getExperimentIds() {
        return experimentIds;
    }
}
