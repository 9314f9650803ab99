package tun.app.som.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. It keeps one analytics tracker per TrackerName for the whole run, and
 * the flag HomeActivity sets while it is alive.
 */
public class AppMain extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * True from HomeActivity's onResume until its onDestroy; GcmIntentService then shows a toast
     * instead of a system notification.
     */
    public static boolean IsAppLaunched = false;

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The tracker is made on first use, named after its TrackerName, and the same one is returned
     * after that.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
