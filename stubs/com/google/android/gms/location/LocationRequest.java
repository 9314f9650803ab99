// Stand-in for Google Play services' LocationRequest (a device service that can't be had here):
// what a location request asks of Android's LocationManager: the provider its priority calls for
// and the time between updates.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * LocationManager takes one time between updates, the interval, so this one is not used.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getInterval() {
        return mInterval;
    }

    /**
     * High accuracy needs the GPS; any other priority makes do with the network.
     */
    String getProvider() {
        return mPriority == PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
