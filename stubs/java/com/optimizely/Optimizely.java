// Stand-in for com.optimizely.Optimizely (Optimizely Android SDK), which no registry serves.
// There is no experiment server: every live variable answers its default, revenue is not
// tracked, the running mode is NORMAL, and an instance holds an empty project (no experiments,
// no goals) whose log lines go to the Android log.
package com.optimizely;

import android.util.Log;

import com.optimizely.JSON.OptimizelyData;
import com.optimizely.Variable.LiveVariable;
import com.optimizely.integration.IntegrationEventsDispatcher;
import com.squareup.okhttp.OkHttpClient;

public class Optimizely {

    private static final String LOG_TAG = "Optimizely";

    public enum OptimizelyRunningMode {
        EDIT,
        NORMAL
    }

    private final String projectId;
    private final OptimizelyData optimizelyData = new OptimizelyData();
    private final IntegrationEventsDispatcher integrationEventsDispatcher = new IntegrationEventsDispatcher();
    private final OkHttpClient httpClient = new OkHttpClient();

    public Optimizely(String projectId) {
        this.projectId = projectId;
    }

    public static LiveVariable<Boolean> booleanVariable(String variableKey, boolean defaultValue) {
        return new LiveVariable<Boolean>(variableKey, defaultValue);
    }

    public static void trackRevenue(int revenueInCents) {
    }

    public static OptimizelyRunningMode getRunningMode() {
        return OptimizelyRunningMode.NORMAL;
    }

    public OptimizelyData getOptimizelyData() {
        return optimizelyData;
    }

    public IntegrationEventsDispatcher getIntegrationEventsDispatcher() {
        return integrationEventsDispatcher;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getProjectId() {
        return projectId;
    }

    public void verboseLog(boolean isError, String component, String format, Object... args) {
        String message = component + ": " + String.format(format, args);
        if (isError) {
            Log.e(LOG_TAG, message);
        } else {
            Log.v(LOG_TAG, message);
        }
    }

    public void verboseLog(String component, String format, Object... args) {
        verboseLog(false, component, format, args);
    }

    public void trackGoal(String component, String format, Object... args) {
        verboseLog(false, component, format, args);
    }
}
