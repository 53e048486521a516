/*
 * Turns matched goals (taps, views, custom events, revenue) and experiment visits into JSON events
 * kept in the data store, and later sends the pending stored events to the logging host as HTTP
 * GET query strings. Each store method first finds a goal through goalsData, then logs the
 * conversion, notifies integrations and stores the event JSON. Sessions are tracked as start and
 * end timestamps with a 30 second debounce run on a dedicated handler thread. Two flush paths
 * share the backoff counter and the eventTask field with EventTask, which resets the counter on
 * any 2xx reply and clears eventTask when it finishes.
 */
package com.optimizely.LogAndEvent;

import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.LogAndEvent.Data.OptimizelyEvent;
import com.optimizely.LogAndEvent.Data.OptimizelyRevenueEvent;
import com.optimizely.LogAndEvent.Data.OptimizelyVisitorEvent;
import com.optimizely.Optimizely;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimizelyEventsManager {
    private static final long DEBOUNCE_THRESHOLD = 1000 * 30;  // default debounce time window is 30 seconds
    @NonNull
    private static final String OPTIMIZELY_EVENTS_MANAGER_COMPONENT = "OptimizelyEventsManager";
    private static final boolean SESSION_GOALS_DISABLED = true;
    /**
     * The enum's toString value is what gets compared with a goal's type string in goalsData, so
     * each constant must match the type text used in the project data.
     */
    public enum OptimizelyEventType {
        CustomEvent("CUSTOM_EVENT"),
        MobileTap("MOBILE_TAP"),
        MobileView("MOBILE_VIEW"),
        Revenue("REVENUE"),
        MobileSession("MOBILE_SESSION");

        private final String value;

        OptimizelyEventType(@NonNull final String type) { value = type; }

        @Override
        @NonNull
        public String toString(){ return value; }
    }

    private static final String kOptimizelyBackendClientProtocol = "https";
    private static final String kOptimizelyBackendClientApiHost = "log.optimizely.com";
    private static final String kOptimizelyBackendClientApiPath = "event";

    @NonNull
    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;

    //  values for sessions debounce
    private long sessionStartTimestamp = 0;
    private long sessionEndTimestamp = 0;
    @NonNull
    private final HandlerThread dispatchHandlerThread = new HandlerThread("Events Dispatch");
    @NonNull
    private final Handler dispatchHandler;

    @NonNull
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            storeSessionEvent();
        }
    };

    /**
     * Upper bound on the failure counter; since 64 is itself a power of two, once the counter
     * reaches this cap every backoff flush attempts a send.
     */
    private static final int maxExponentialBackoffs = 64;
    /**
     * Counts backoff flush calls since the last successful send; it is written both by the flush
     * callback and by EventTask on its background thread.
     */
    private int exponentialBackoffCallsInFailedState;

    /**
     * Returns the first goal whose type matches eventType, whose event is null or equal to event,
     * and which lists at least one active experiment that exists in the experiment map. A matching
     * goal whose experiment id list is null ends the search with null instead of trying later
     * goals; unknown or inactive experiments are only logged and skipped.
     */
    @Nullable
    private OptimizelyGoal goalsData(@Nullable final String event,
                                     @NonNull final OptimizelyEventType eventType) {
        final Map<String, OptimizelyExperiment> experimentMap = optimizely.getOptimizelyData().getExperimentsById();
        final List<OptimizelyGoal> goals = optimizely.getOptimizelyData().getGoals();

        if (!goals.isEmpty()) {
            for (final OptimizelyGoal goal : goals) {
                if (eventType.toString().equals(goal.getType())) {
                    // A goal with a null event matches any event; because String.equals(null) is
                    // false, a null event argument only matches goals whose own event is null.
                    if (goal.getEvent() == null || goal.getEvent().equals(event)) {
                        final List<String> experimentIds = goal.getExperimentIds();

                        if (experimentIds == null) {
                            return null;
                        }

                        for (final String experimentId : experimentIds) {
                            final OptimizelyExperiment experiment = experimentMap.get(experimentId);
                            if (experiment == null) {
                                optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Received goal with non-existent experiment id %1$s", new Object[]{experimentId});
                            } else {
                                if (!experiment.isActive()) {
                                    optimizely.verboseLog(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Got %1$s goal for elementId %2$s and experiment %3$s but the experiment is not active.", new Object[]{eventType.toString(), event, experiment.getExperimentId()});
                                } else {
                                    return goal;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public OptimizelyEventsManager(@NonNull final Optimizely optimizely,
                                   @NonNull final OptimizelyDataStore dataStore,
                                   @NonNull final ThreadPoolExecutor threadPoolExecutor) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;

        // The executor is kept for flushEvents; the backoff flush uses the shared
        // OptimizelyThreadPoolExecutor instance instead.
        this.threadPoolExecutor = threadPoolExecutor;

        // The thread must be started before getLooper can return its looper, and the handler must
        // exist before startSession, which removes callbacks from it.
        dispatchHandlerThread.start();
        dispatchHandler = new Handler(dispatchHandlerThread.getLooper());

        startSession();
    }

    /**
     * Returns FAILURE without storing in EDIT mode or when no tap goal with an id matches;
     * otherwise the stored event's result is returned.
     */
    @NonNull
    public Result<Long> storeGoalDataForTouchEvent(@NonNull final String elementId) {
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.EDIT) {
            return Result.FAILURE;
        }
        // Tap goals are keyed by element id plus a suffix, so element "button1" is looked up as
        // "button1#tap".
        final OptimizelyGoal goalData = goalsData(elementId + "#tap", OptimizelyEventType.MobileTap);
        if (goalData == null || goalData.getId() == null) {
            return Result.FAILURE;
        } else {
            final OptimizelyEvent event = new OptimizelyEvent(optimizely, Long.toString(goalData.getId()), goalData.getEvent());
            optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Touch event conversion with description: %1$s", goalData.getEvent());

            optimizely.getIntegrationEventsDispatcher().sendGoalTriggeredEvent(String.format("Touch Event: %s", goalData.getEvent()), event.getAffectedExperimentData());
            return dataStore.storeEvent(event.getJSON());
        }
    }

    @NonNull
    public Result<Long> storeGoalDataForViewEvent(final String elementId) {
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.EDIT) {
            return Result.FAILURE;
        }
        // View goals use the same scheme with a "#view" suffix, e.g. "button1#view".
        final OptimizelyGoal goalData = goalsData(elementId + "#view", OptimizelyEventType.MobileView);
        if (goalData == null || goalData.getId() == null) {
            return Result.FAILURE;
        } else {
            final OptimizelyEvent event = new OptimizelyEvent(optimizely, Long.toString(goalData.getId()), goalData.getEvent());
            optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "View event conversion with description: %1$s", goalData.getEvent());

            optimizely.getIntegrationEventsDispatcher().sendGoalTriggeredEvent(String.format("View Event: %s", goalData.getEvent()), event.getAffectedExperimentData());
            return dataStore.storeEvent(event.getJSON());
        }
    }

    @NonNull
    public Result<Long> storeGoalDataForCustomEvent(final String description) {
        // The goal is looked up before the mode check, so the lookup and its logging happen even
        // in EDIT mode, where the result is then unused.
        final OptimizelyGoal goalData = goalsData(description, OptimizelyEventType.CustomEvent);

        // In EDIT mode the event is only reported through trackGoal and nothing is stored, so the
        // method falls through to FAILURE.
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.EDIT) {
            optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Custom event triggered with description %1$s", description);
        } else {
            if (goalData == null || goalData.getId() == null) {
                optimizely.verboseLog(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Warning: a custom event has been fired (%1$s) but is not attached to any experiments. In order to track this event, make sure that there is an experiment that will track it as a goal.", new Object[]{description});
            } else {
                final OptimizelyEvent event = new OptimizelyEvent(optimizely, Long.toString(goalData.getId()), goalData.getEvent());
                // record manually dispatched conversion
                optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Custom event conversion with description %1$s", description);
                optimizely.getIntegrationEventsDispatcher().sendGoalTriggeredEvent(String.format("Custom Event: %s", goalData.getEvent()), event.getAffectedExperimentData());
                return dataStore.storeEvent(event.getJSON());
            }
        }
        return Result.FAILURE;
    }

    @NonNull
    public Result<Long> storeRevenueGoal(final int revenue) {
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.EDIT) {
            optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Revenue goal triggered with revenue $%d", revenue);
        } else {
            // Passing null means only goals with a null event can match, so any revenue goal that
            // names an event is never chosen here.
            final OptimizelyGoal goalData = goalsData(null /* element id */, OptimizelyEventType.Revenue);
            if (goalData == null || goalData.getId() == null) {
                optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Warning: a revenue goal has been fired but no revenue goal was specified for this project. In order to track this event, make sure that there is an experiment that will track it as a goal.", new Object[]{});
            } else {
                // The event is built with the Revenue type string as its event name, not the
                // goal's own event text.
                final OptimizelyEvent event = new OptimizelyRevenueEvent(optimizely, Long.toString(goalData.getId()), OptimizelyEventType.Revenue.toString(), revenue);
                // record revenue goal
                optimizely.trackGoal(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Revenue goal conversion with revenue %d", revenue);

                optimizely.getIntegrationEventsDispatcher().sendGoalTriggeredEvent(String.format("Revenue: %d", revenue), event.getAffectedExperimentData());
                return dataStore.storeEvent(event.getJSON());
            }
        }
        return Result.FAILURE;
    }

    /**
     * Stores a visit for the experiment without any running-mode check or goal lookup.
     */
    @NonNull
    public Result<Long> storeVisitorEventForExperiment(@NonNull final OptimizelyExperiment experiment) {
        final OptimizelyVisitorEvent visitorEvent = new OptimizelyVisitorEvent(optimizely, experiment);
        return dataStore.storeEvent(visitorEvent.getJSON());
    }

    private void storeSessionEvent() {

    }

    /**
     * A new start time is taken only when more than 30 seconds have passed since the last end; a
     * quicker restart keeps the old start so both stretches count as one session. With the end at
     * 0 initially, the first call always sets a start.
     */
    public void startSession() {
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.NORMAL) {
            final long cpTime = System.currentTimeMillis();
            if (cpTime - sessionEndTimestamp > DEBOUNCE_THRESHOLD) {
                sessionStartTimestamp = cpTime;
            }
            // Cancels the delayed runnable posted by endSession, so a session resumed within the
            // window never reaches storeSessionEvent.
            dispatchHandler.removeCallbacks(dispatchRunnable);
        }
    }

    /**
     * Records the end time and schedules storeSessionEvent 30 seconds later on the dispatch thread
     * unless startSession cancels it first.
     */
    public void endSession() {
        if (Optimizely.getRunningMode() == Optimizely.OptimizelyRunningMode.NORMAL) {
            sessionEndTimestamp = System.currentTimeMillis();
            dispatchHandler.postDelayed(dispatchRunnable, DEBOUNCE_THRESHOLD);
        }
    }


    /* Sending Events to Backend */

    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Resolves true with null when the pending fetch fails or is empty, otherwise resolves true
     * with the started task so callers can wait on it; cancelling the fetch cancels the returned
     * result.
     */
    @NonNull
    public Result<AsyncTask> flushEvents() {
        final Result<AsyncTask> result = new Result<>();

        dataStore.getPendingEvents().then(new Result.Handler<ArrayList<Pair<Long, String>>>() {
            @Override
            public void onResolve(final boolean success, @Nullable final ArrayList<Pair<Long, String>> data) {
                if (!success || data == null || data.isEmpty()) {
                    result.resolve(true, null);
                } else {
                    final EventTask eventTask = new EventTask();
                    // Unlike the backoff path, this starts a task even if one is already running
                    // and ignores the failure counter.
                    eventTask.executeOnExecutor(threadPoolExecutor, data.toArray(new Pair[data.size()]));
                    result.resolve(true, eventTask);
                }
            }

            @Override
            public void onCancelled() {
                result.cancel(true);
            }
        });

        return result;
    }

    /**
     * Holds the task started by the backoff flush; while it is non-null, further backoff flushes
     * do nothing, which keeps at most one backoff send in flight.
     */
    private EventTask eventTask;
    public void flushEventsWithExponentialBackoff(){
        if (eventTask == null) {
            dataStore.getPendingEvents().then(new Result.Handler<ArrayList<Pair<Long, String>>>() {
                @Override
                public void onResolve(boolean success, @Nullable ArrayList<Pair<Long, String>> data) {
                    if (success && data != null && data.size() != 0) {

                        // Only make REST call if exponentialBackoffCallsInFailedState is 0 or a power of 2 other than 1
                        // e.g. works when exponentialBackoffCallsInFailedState==2 || exponentialBackoffCallsInFailedState==8 || exponentialBackoffCallsInFailedState==64
                        // Ruled out when exponentialBackoffCallsInFailedState==1 || exponentialBackoffCallsInFailedState==6 || exponentialBackoffCallsInFailedState==9 || exponentialBackoffCallsInFailedState==7
                        boolean isPowerOf2 = (1 != exponentialBackoffCallsInFailedState) && ((exponentialBackoffCallsInFailedState & (exponentialBackoffCallsInFailedState - 1)) == 0);

                        // Sends happen at counter values 0, 2, 4, 8, 16, 32 and 64, so after
                        // repeated failures the gaps between attempts double.
                        if (isPowerOf2) {
                            eventTask = new EventTask();
                            eventTask.executeOnExecutor(OptimizelyThreadPoolExecutor.instance(), data.toArray(new Pair[data.size()]));
                        }

                        // increase exponentialBackoffCallsInFailedState counter up to maxExponentialBackoffs; a successful send resets it
                        exponentialBackoffCallsInFailedState = Math.min(exponentialBackoffCallsInFailedState + 1, maxExponentialBackoffs);
                    }
                }
            });
        }
    }

    /**
     * Copies every top-level key of the stored JSON into query parameters after stamping "tsent"
     * with the send time in whole seconds, e.g. 12345678 ms becomes "12345".
     */
    private void buildNameValuePairsFromJson(final String event,
                                             @NonNull final Uri.Builder uri) {
        try {
            final JSONObject ob = new JSONObject(event);

            // Update the timestamp when sent.
            ob.put("tsent", Long.toString(System.currentTimeMillis() / 1000));
            final Iterator<String> it = ob.keys();

            if (it != null) {
                while (it.hasNext()) {
                    final String key = it.next();
                    uri.appendQueryParameter(key, ob.getString(key));
                }
            }
        } catch (final JSONException e) {
            return;
        }
    }

    /**
     * Sends each stored event as a separate blocking GET on a background thread, then deletes in
     * one call the ids that got a 2xx reply; all others stay stored for a later flush.
     */
    private class EventTask extends AsyncTask<Pair<Long, String>, Integer, Void> {
        @SafeVarargs
        @Override
        @Nullable
        protected final Void doInBackground(@NonNull final Pair<Long, String>... idsToDataToSend) {
            final OkHttpClient httpClient = optimizely.getHttpClient();

            final List<Long> idsToDelete = new ArrayList<>();
            for (final Pair<Long, String> idToDataToSend : idsToDataToSend) {
                try {

                    final Uri.Builder builder = new Uri.Builder().scheme(kOptimizelyBackendClientProtocol)
                            .authority(optimizely.getProjectId() + "." + kOptimizelyBackendClientApiHost)
                            .appendPath(kOptimizelyBackendClientApiPath);

                    buildNameValuePairsFromJson(idToDataToSend.second, builder);
                    String getUrl = builder.build().toString();

                    final Request request = new Request.Builder()
                            .url(getUrl)
                            .build();

                    final Response response = httpClient.newCall(request).execute();
                    // A null response is treated as status 400 so it falls into the failure branch
                    // and the event is kept.
                    final int responseCode = (response != null ? response.code() : 400);
                    if (response != null && response.body() != null) {
                        // Closing the body releases the connection, because only the status code
                        // is read.
                        response.body().close();
                    }

                    if (responseCode >= 200 && responseCode < 300) {
                        idsToDelete.add(idToDataToSend.first);
                        // Any single success resets the backoff counter, even if other events in
                        // the same batch fail.
                        exponentialBackoffCallsInFailedState = 0;
                    } else {
                        optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Error sending log to server. Got status code %1$d",
                                new Object[] { responseCode });
                    }

                } catch (final ParseException e) {
                    optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT,
                            "Error parsing server response while sending event: " + e.getLocalizedMessage(),
                            new Object[]{});

                } catch (final IOException e) {
                    optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT,
                            "Error receiving server response while sending event. Please check your network connection: " + e.getLocalizedMessage(),
                            new Object[]{});
                }
            }

            // delete events that were successfully sent
            final boolean success = dataStore.deleteEvents(idsToDelete).getSuccess();
            if (!success) {
                optimizely.verboseLog(true, OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Error clearing events that were sent to the server", new Object[]{});
            }

            optimizely.verboseLog(OPTIMIZELY_EVENTS_MANAGER_COMPONENT, "Sent %d events.", idsToDelete.size());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the batch and reopens the backoff path; tasks started
            // by flushEvents clear the field as well.
            eventTask = null;
        }
    }
}
