// Stand-in for Google Play services' maps Marker (a map renderer that can't be had here): a marker
// at a point, as handed to GoogleMap.OnMarkerDragListener.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
