// Stand-in for Google Play services' ResultCallback (a device service that can't be had here):
// told the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
