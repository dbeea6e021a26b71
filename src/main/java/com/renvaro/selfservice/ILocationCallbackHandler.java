package com.renvaro.selfservice;

import android.location.Location;

/**
 * Describes the interface that location subscriptions use to return callbacks
 */
public interface ILocationCallbackHandler {

    /**
     * Notifies the caller that the location has changed to a new position. It also provides the caller with a location.
     * @param location
     */
    void onLocationChanged(Location location);

    /**
     * Notifies the caller that the subscription has repeatedly failed to fetch the location
     * and that it is unlikely to succeed.
     */
    void onLocationFetchFailed();
}
