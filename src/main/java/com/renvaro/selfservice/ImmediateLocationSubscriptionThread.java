/*
 * Fetches one network location on its own looper thread and hands the result, or a failure, to a
 * callback. getLocationWaitForResult starts this thread, whose run prepares a Looper and starts
 * the listener, plus a waiter thread that polls the shared LocationFetchWaitFlag until a location
 * arrives, failure is flagged or the timeout passes. The waiter then calls finish to quit the
 * looper and stop listening, and delivers the result through postCallback. finish and run share
 * this object's lock, so a finish that comes before the looper exists still keeps listening from
 * starting.
 */
package com.renvaro.selfservice;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class ImmediateLocationSubscriptionThread extends Thread implements ILocationCallbackHandler {

    /**
     * Guarded by this object's lock; once true, finish returns at once and run returns before
     * listening.
     */
    private boolean finished = false;
    private SimpleNetworkLocationListener listener;
    private Looper mLooper;
    private LocationFetchWaitFlag waitflag;

    private ImmediateLocationSubscriptionThread(Context context, LocationFetchWaitFlag waitFlag) {
        super();

        this.waitflag = waitFlag;

        listener = new SimpleNetworkLocationListener(context, this);
    }

    /**
     * Retrieves a location from the network and then posts a callback on the handler provided.
     * @param context A context that must live as long as the callback.
     * @param handler
     * @param waitTimeoutMillis
     */
    public static void getLocationWaitForResult(Context context, final Handler handler, final ILocationCallbackHandler callback, final long waitTimeoutMillis) {
        final LocationFetchWaitFlag waitflag = new LocationFetchWaitFlag();

        final ImmediateLocationSubscriptionThread subscriptionThread = new ImmediateLocationSubscriptionThread(context, waitflag);
        subscriptionThread.start();

        Thread waiterThread = new Thread() {
            public void run() {
                waitflag.waitUntilLocationFound(waitTimeoutMillis);

                subscriptionThread.finish();

                if (waitflag.isLocationFound()) {
                    Location location = waitflag.getLocation();
                    postCallback(handler, callback, location);
                }
                else {
                    postCallback(handler, callback, null);
                }
            }
        };

        waiterThread.start();
    }

    /**
     * With a handler, this re-enters itself on the handler's thread with a null handler, so the
     * callback runs there; a null location is reported as a failure.
     */
    private static void postCallback(Handler handler, final ILocationCallbackHandler callback, final Location location) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postCallback(null, callback, location);
                }
            });
        } else {
            if (location == null) {
                callback.onLocationFetchFailed();
            } else {
                callback.onLocationChanged(location);
            }
        }
    }

    /**
     * Called from the waiter thread and from listener callbacks, so repeat calls must be harmless.
     */
    public synchronized void finish() {
        if (finished) {
            return;
        }

        if (mLooper !=  null) {
            mLooper.quit();
        }

        listener.stopListening();

        finished = true;
    }

    public LocationFetchWaitFlag getControlFlag() {
        return waitflag;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first location is kept; a null one is ignored by setLocation, yet finish still
        // stops listening.
        if (!waitflag.isLocationFound()) {
            waitflag.setLocation(location);

            finish();
        }
    }

    @Override
    public void onLocationFetchFailed() {
        waitflag.setFailed();
        finish();
    }

    @Override
    public final void run() {
        Looper.prepare();
        // Storing the looper and checking finished under the lock means a finish racing this step
        // either quits the looper or stops run here.
        synchronized (this) {
            mLooper = Looper.myLooper();

            if (finished) {
                return;
            }

            listener.beginListening();
        }

        // Blocks until finish quits the looper.
        Looper.loop();
    }
}
