// Stand-in for Google Play services' LocationSettingsResult (a device service that can't be had
// here): the answer of SettingsApi.checkLocationSettings.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

    private final Status mStatus;
    private final LocationSettingsStates mStates;

    LocationSettingsResult(Status status, LocationSettingsStates states) {
        mStatus = status;
        mStates = states;
    }

    public Status getStatus() {
        return mStatus;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return mStates;
    }
}
