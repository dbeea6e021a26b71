package com.renvaro.selfservice;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import mapcamera.CameraUpdates;

/**
 * Callback for the current-location menu item. It moves the camera and the existing marker; on
 * failure both stay where they are.
 */
class SelectLocationActivity$2 implements ILocationCallbackHandler {

	final SelectLocationActivity this$0;

	public SelectLocationActivity$2(SelectLocationActivity this$0) {
		this.this$0 = this$0;
	}

	public static void dispatchLocationToMapAndMarker(SelectLocationActivity$2 handler, Location location)
	{
		handler.updateMapAndMarker(location);
	}
	
	private void updateMapAndMarker(Location location)
	{
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		this$0._map.applyCameraUpdate(CameraUpdates.newLatLng(position));
		this$0._marker.setPosition(position);
	}

	public void onLocationChanged(Location location) {
		// Posted to the UI thread because the map and marker are updated.
		this$0.runOnUiThread(new LocationCallbackDispatcher(this, location, 1));
	}

	public void onLocationFetchFailed() {
		// Check whether services are available and ask to enable them if necessary
		this$0.CheckLocation();
	}

}
