package com.renvaro.selfservice;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Immutable holder for a SelectLocationActivity reference; hands the ready map to it.
 */
public final class SelectLocationHolder implements OnMapReadyCallback {
    public final SelectLocationActivity activity;

    public SelectLocationHolder(SelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        SelectLocationActivity.dispatchMapReady(activity, map);
    }
}
