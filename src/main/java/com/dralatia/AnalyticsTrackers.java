/*
 * Holds one process-wide instance, made by initialize from the caller's context and returned by
 * getInstance, which throws until initialize has run. A second initialize only logs a warning and
 * keeps the first instance. get builds the tracker for a target on first request, stores it in a
 * map, and returns that same Tracker to every later caller.
 */
package com.dralatia;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app's Google Analytics trackers, one per target, created on first use. initialize
 * must be called once, before getInstance; BIApplication does so in onCreate.
 */
public final class AnalyticsTrackers {

    private static final String LOG_TAG = "AnalyticsTrackers";
    private static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so an Activity passed to initialize is not held
        // for the life of the process.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            Log.w(LOG_TAG, "initialize called more than once");
            return;
        }
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call AnalyticsTrackers.initialize(Context) first");
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    // Exception reporting is switched on once, when the tracker is built; later
                    // calls return the cached tracker without setting it again.
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(GA_TRACKING_ID);
                    tracker.enableExceptionReporting(true);
                    break;
                default:
                    // A target added to the enum without a case here fails on first use instead of
                    // caching a null tracker.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            mTrackers.put(target, tracker);
        }
        return mTrackers.get(target);
    }
}
