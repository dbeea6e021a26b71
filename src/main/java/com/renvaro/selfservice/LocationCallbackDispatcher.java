/*
 * Runnable that hands a stored location to one of two SelectLocationActivity callbacks: kind 0
 * calls dispatchLocationToMarker, and any other kind calls dispatchLocationToMapAndMarker.
 */
package com.renvaro.selfservice;

import android.location.Location;

public final class LocationCallbackDispatcher implements Runnable{

	private final int kind;
	private final Location location;
	private final ILocationCallbackHandler handler;

	public LocationCallbackDispatcher(ILocationCallbackHandler handler, Location location, int kind){

		this.kind = kind;
		this.handler = handler;
		this.location = location;
	}

	@Override
	public final void run(){

		// The handler passed in must be of the type that matches kind, or the cast throws
		// ClassCastException when run.
		switch(kind){
			case 0: {SelectLocationActivity.SelectedLocationEventPropagator.dispatchLocationToMarker(
					(SelectLocationActivity.SelectedLocationEventPropagator) handler, location);return;}
			default: {SelectLocationActivity.UseCurrentLocationButtonClickHandler.dispatchLocationToMapAndMarker(
					(SelectLocationActivity.UseCurrentLocationButtonClickHandler) handler, location);}
		}
	}
}
