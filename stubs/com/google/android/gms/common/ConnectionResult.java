// Stand-in for Google Play services' ConnectionResult (a device service that can't be had here):
// the outcome code of reaching the services; the stand-ins are always there, so SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
