package com.renvaro.selfservice;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callback for the first location lookup in applyMapReady. It places the marker at the fix, or at
 * a fallback when the lookup fails.
 */
class SelectLocationActivity$1 implements ILocationCallbackHandler {

	final SelectLocationActivity this$0;

	public SelectLocationActivity$1(SelectLocationActivity this$0) {
		this.this$0 = this$0;
	}

	public static void dispatchLocationToMarker(SelectLocationActivity$1 handler, Location location)
	{
		handler.setMarkerAt(location);
	}
	
	private void setMarkerAt(Location location)
	{
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		this$0.setMarker(latLng);
	}

	public void onLocationChanged(Location location) {
		// The fix may arrive off the UI thread, and setMarker touches the map and views, so the
		// work is posted to the UI thread.
		this$0.runOnUiThread(new LocationCallbackDispatcher(this, location, 0));
	}

	public void onLocationFetchFailed() {
		// Check whether services are available and ask to enable them if necessary
		this$0.CheckLocation();

		// Use the home location if set, else, the last fix, if set, otherwise default
		if (this$0._homeLocation != null) {
			this$0.setMarker(this$0._homeLocation);
		} else {
			LocationManager locationManager = (LocationManager) this$0.getSystemService(Context.LOCATION_SERVICE);

			// Only the network provider's last known fix is consulted.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null)
				this$0.setMarker(new LatLng(location.getLatitude(), location.getLongitude()));
			else
				this$0.setMarker(new LatLng(51.4768, 0));
			   // set to Prime Meridian (Greenwich, London) co-ordinates
		}
	}
}
