package com.renvaro.selfservice;

import android.location.Location;

/**
 * A wrapper that is used to asynchronously get a location.
 */
public class LocationFetchWaitFlag {
    /**
     * The waiter polls these fields, and the setters never wake it, so a change is seen within
     * about one 200 ms sleep.
     */
    private volatile boolean locationFound = false;
    private volatile Location location = null;
    private volatile boolean failed = false;

    /**
     * Returns the location. The location may be null if it wasn't found.
     * @return
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Returns true if we have repeatedly tried to get the location, but failed.
     * @return
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * The location has been found.
     * @return
     */
    public boolean isLocationFound() {
        return locationFound;
    }

    /**
     * Call if the location is repeatedly unable to be found.
     */
    public void setFailed() {
        this.failed = true;
    }

    /**
     * Sets the location. This informs all waiting threads that the location is now available.
     * If the location is null, the locationFound-> true won't be set.
     */
    public void setLocation(Location location) {
        // A null location never marks the fetch as found.
        if (location != null) {
            this.location = location;
            locationFound = true;
        }
    }

    /**
     * Waits until waitTimeoutMillis has elapsed or the location has been found.
     * @param waitTimeoutMillis
     * @return true if the location was found.
     */
    public boolean waitUntilLocationFound(long waitTimeoutMillis) {
        long waitStart = System.currentTimeMillis();
        // With a 5000 ms timeout the loop ends at most about 5200 ms after start, because the last
        // sleep can overrun. A zero or negative timeout returns the current state at once.
        long waitEnd = waitStart + waitTimeoutMillis;

        while(!isLocationFound() && !isFailed() && System.currentTimeMillis() < waitEnd) {
            try {
                // Check the state every 200ms
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt does not end the wait; the loop keeps polling.
                e.printStackTrace();
            }
        }
        return isLocationFound();
    }
}
