// Stand-in for Google Play services' SettingsApi (a device service that can't be had here): checks
// the request against Android's LocationManager: SUCCESS when every provider the requests need
// is on, else RESOLUTION_REQUIRED, fixed by the system's location settings screen, or
// SETTINGS_CHANGE_UNAVAILABLE when the device has no such provider.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Status status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getProvider();
            if (!locationManager.getAllProviders().contains(provider)) {
                return answer(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null));
            }
            if (!locationManager.isProviderEnabled(provider)) {
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
        return answer(status);
    }

    private static PendingResult<LocationSettingsResult> answer(Status status) {
        return new PendingResult<LocationSettingsResult>(
                new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
