// Stand-in for Google Play services' LocationSettingsRequest (a device service that can't be had
// here): the location requests whose providers SettingsApi checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    public static class Builder {

        private final List<LocationRequest> mRequests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mRequests);
        }
    }

    private final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = new ArrayList<LocationRequest>(requests);
    }

    List<LocationRequest> getLocationRequests() {
        return mRequests;
    }
}
