// Stand-in for Google Play services' analytics HitBuilders (an analytics service that can't be had
// here): an event hit is the map of its fields, handed to Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mFields = new HashMap<String, String>();

        public EventBuilder() {
            mFields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mFields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }
}
