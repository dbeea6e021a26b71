/*
 * Obtains one network-based location fix and hands it to the callback. beginListening reuses the
 * last known network fix if it is under 30000 ms old (one taken 12 s earlier qualifies, one taken
 * 45 s earlier does not) and otherwise registers for updates. The first fix passed to
 * onLocationChanged unregisters the listener, so only one location reaches the callback.
 * stopListening relies on beginListening having run first, since that is where locationManager is
 * set.
 */
package com.renvaro.selfservice;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renvaro.services.logging.LogSeverity;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class SimpleNetworkLocationListener implements LocationListener {

    private ILocationCallbackHandler callback;
    private LatLng currentLocation;
    private Context context;

    public SimpleNetworkLocationListener(Context context, ILocationCallbackHandler _callback){
        this.context = context;
        this.callback = _callback;
    }

    /**
     * Updates may arrive as often as every 400 ms with no minimum movement, so the first available
     * fix is delivered without the device having to move.
     */
    private static final long MIN_TIME        = 400;
    private static final float MIN_DISTANCE    = 0;
    private LocationManager locationManager;

    public void beginListening(){
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location recentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if(recentLocation != null && (new Date().getTime() - recentLocation.getTime()) < 30000){
                onLocationChanged(recentLocation);
            }else{
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
        } catch (Exception ex) {
            // Any failure here is logged as a warning and not rethrown to the caller.
            com.renvaro.utilities.EventLog.logException(LogSeverity.Warning, ex, "LOCATION_SERVICE error");
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            locationManager.removeUpdates(this);
            callback.onLocationChanged(location);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /***
     * Removes the location change listener
     */
    public void stopListening() {
        locationManager.removeUpdates(this);
    }

}
