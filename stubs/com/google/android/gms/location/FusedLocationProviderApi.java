// Stand-in for Google Play services' FusedLocationProviderApi (a device service that can't be had
// here): hands on to Android's LocationManager of the client's context, so a run or a test sets
// the device's location there.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the providers' last known locations, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Updates come on the main thread from the provider the request's priority calls for.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forwarder);
        getLocationManager(client).requestLocationUpdates(request.getProvider(),
                request.getInterval(), 0, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mListeners.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }
}
