// Stand-in for Google Play services' SupportMapFragment (a map renderer that can't be had here): a
// support fragment holding a GoogleMap from its creation; its view is an empty frame, no map is
// drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
