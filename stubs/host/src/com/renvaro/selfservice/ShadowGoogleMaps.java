// Host part (not part of the app): test doubles for the Google Maps map of SelectLocationActivity,
// whose renderer comes from Google Play services, of which Robolectric has none. The app's calls
// reach them as they are: the fragment hands over a map, which keeps its type, camera target,
// markers (position, draggable) and drag listener.
package com.renvaro.selfservice;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

public class ShadowGoogleMaps {
    @Implements(MapFragment.class)
    public static class ShadowMapFragment {
        private GoogleMap map;

        /** The map is handed over on the main thread once it exists, as Play services does. */
        @Implementation
        public void getMapAsync(final OnMapReadyCallback callback) {
            if (map == null) {
                map = Shadow.newInstanceOf(GoogleMap.class);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        private int mapType = GoogleMap.MAP_TYPE_NORMAL;
        public LatLng cameraTarget;
        public final List<Marker> markers = new ArrayList<>();
        public GoogleMap.OnMarkerDragListener dragListener;

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            cameraTarget = Shadow.<ShadowCameraUpdate>extract(update).target;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.position = options.getPosition();
            shadow.draggable = options.isDraggable();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected int getMapType() {
            return mapType;
        }

        @Implementation
        protected void setMapType(int type) {
            mapType = type;
        }

        @Implementation
        protected void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
            dragListener = listener;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        private volatile LatLng position;
        public boolean draggable;

        @Implementation
        protected void setPosition(LatLng latLng) {
            position = latLng;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }
    }

    @Implements(CameraUpdate.class)
    public static class ShadowCameraUpdate {
        LatLng target;
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLng(LatLng latLng) {
            CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
            Shadow.<ShadowCameraUpdate>extract(update).target = latLng;
            return update;
        }
    }
}
