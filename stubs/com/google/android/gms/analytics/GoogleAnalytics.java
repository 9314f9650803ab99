// Stand-in for Google Play services' GoogleAnalytics (an analytics service that can't be had here):
// it makes trackers and writes the screens' start and stop to the log instead of reporting them.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private GoogleAnalytics() {
    }

    /**
     * Nothing is kept between calls: each hit and screen goes straight to the log.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "screen start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "screen stop: " + activity.getClass().getName());
    }
}
