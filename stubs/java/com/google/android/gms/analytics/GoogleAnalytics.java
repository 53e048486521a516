// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics),
// which no registry serves. Nothing is sent anywhere: it hands out trackers that keep their
// fields and drop their hits. One instance per process, with one client id for its trackers.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final String clientId = UUID.randomUUID().toString();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        tracker.set("&cid", clientId);
        return tracker;
    }

    public void dispatchLocalHits() {
    }
}
