// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics), which
// no registry serves: keeps the fields set on it (the screen name under "&cd") and accepts hits
// without sending them anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        synchronized (fields) {
            fields.put(key, value);
        }
    }

    public String get(String key) {
        synchronized (fields) {
            return fields.get(key);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
