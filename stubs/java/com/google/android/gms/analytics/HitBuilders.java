// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services Analytics),
// which no registry serves: builders of hit parameter maps, keyed with the Measurement Protocol
// parameter names (&t hit type, &ec/&ea/&el/&ev event, &exd/&exf exception, &utc/&utv/&utl/&utt
// timing, &cdN custom dimension). Null values are accepted.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike HitBuilders in Google Play services, these builders offer no custom metrics, products,
 * promotions, campaign parameters, session control or non-interaction flag, so a hit map carries
 * only the parameters set through the methods shown here.
 */
public class HitBuilders {

    private HitBuilders() {
    }

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        final T put(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return put("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", Long.toString(value));
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return put("&exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return put("&exf", fatal ? "1" : "0");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            return put("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return put("&utt", Long.toString(value));
        }

        public TimingBuilder setVariable(String variable) {
            return put("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return put("&utl", label);
        }
    }
}
