// Stand-in for Google Play services' Status (a device service that can't be had here): a status
// code and, when the user can fix the cause, the screen that fixes it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int mStatusCode;
    private final Intent mResolution;

    public Status(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Starts the screen that fixes the cause, its result going to the activity's
     * onActivityResult under requestCode. Without one there is nothing to start.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startActivityForResult(mResolution, requestCode);
        }
    }
}
