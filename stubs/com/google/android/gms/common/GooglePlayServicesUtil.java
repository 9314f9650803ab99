// Stand-in for Google Play services' GooglePlayServicesUtil (a device service that can't be had
// here): the services are these stand-ins, built into the app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Any code other than SUCCESS can be retried, as nothing has to be installed.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code; requestCode is not used, as the dialog starts no
     * screen.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services error " + errorCode);
        return dialog;
    }
}
