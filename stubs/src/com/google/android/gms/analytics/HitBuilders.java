/*
 * Stand-in for Google Analytics' HitBuilders (not the real library): builders of the field maps
 * that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds hit maps keyed by plain names like hitType and category; Google Analytics' builders use
 * keys like &t and &ec.
 */
public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("hitType", "screenview");
            return fields;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public EventBuilder() {
            fields.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }
}
