// Stand-in for Google Play services' maps CameraUpdate (a map renderer that can't be had here): a
// move of the camera, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;

    CameraUpdate(CameraPosition position, LatLng target) {
        mPosition = position;
        mTarget = target;
    }

    /**
     * The camera after this move from current: a whole position replaces it; a bare target keeps
     * its zoom and tilt.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mTarget, current.zoom, current.tilt);
    }
}
