// Stand-in for Google Play services' LocationSettingsStates (a device service that can't be had
// here): handed back with a settings check; no caller reads any state from it.
package com.google.android.gms.location;

public class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
