// Stand-in for Google Play services' GoogleMap (a map renderer that can't be had here): no map is
// drawn; the map keeps its camera, and each camera move is reported to the camera change listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0);
    private OnCameraChangeListener mOnCameraChangeListener;

    GoogleMap() {
    }

    /**
     * With no map drawn there is nothing to click, so the listener is never called and not kept.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * This map holds no markers, so the listener is never called and not kept.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Nothing is drawn, so there is nothing to animate: the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
