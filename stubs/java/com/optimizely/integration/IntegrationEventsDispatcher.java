// Stand-in for the Optimizely Android SDK's dispatcher of events to analytics integrations, which
// no registry serves. No integration is installed, so events go nowhere.
package com.optimizely.integration;

import java.util.List;

public class IntegrationEventsDispatcher {

    public void sendGoalTriggeredEvent(String description, List<String> affectedExperimentIds) {
    }
}
