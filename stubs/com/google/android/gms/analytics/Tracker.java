// Stand-in for Google Play services' analytics Tracker (an analytics service that can't be had
// here): each hit sent is written to the log under the tracker's id.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, mTrackingId + " hit: " + hit);
    }
}
