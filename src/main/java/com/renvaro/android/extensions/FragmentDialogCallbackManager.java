package com.renvaro.android.extensions;

import android.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Handle callbacks from dialogs. Weak references are used, so unless the originating Activity/Fragment has retained references to the callbacks, they may never be called.
 */
public class FragmentDialogCallbackManager {

    /**
     * List of pending callbacks
     */
    private static final List<FragmentDialogCallbackDefinition> pendingCallbacks = new ArrayList<>();

    /**
     * Add a callback
     * @return request ID
     */
    public static UUID addCallback(FragmentDialogCallbackIfc callbackIfc) {
        // Each registration gets a fresh random request ID, so registering the same callback twice
        // creates two independent entries.
        synchronized (pendingCallbacks) {
            FragmentDialogCallbackDefinition callback = new FragmentDialogCallbackDefinition(callbackIfc);
            pendingCallbacks.add(callback);
            manageCallbacks();
            return callback.requestID;
        }
    }

    /**
     * Remove any dead callbacks
     */
    private static void manageCallbacks() {
        synchronized (pendingCallbacks) {
            for (Iterator<FragmentDialogCallbackDefinition> i = pendingCallbacks.iterator(); i.hasNext(); ) {
                FragmentDialogCallbackDefinition def = i.next();
                // Entries whose callback has been garbage-collected are dropped, so the caller
                // must keep a strong reference for as long as it expects a result.
                FragmentDialogCallbackIfc callback = def.callbackRef.get();
                if (callback == null) i.remove();
            }
        }
    }

    /**
     * Send out the fragment result
     */
    public static void onDialogResult(DialogFragment fragment, int dialogID, UUID callbackRequestID, boolean wasPositiveResult) {
        // create copy of listeners
        List<FragmentDialogCallbackDefinition> callbacks = new ArrayList<>();
        // Callbacks run on a snapshot taken under the lock and are invoked outside it, so a
        // callback may add registrations without a ConcurrentModificationException.
        synchronized (pendingCallbacks) {
            callbacks.addAll(pendingCallbacks);
        }

        for (FragmentDialogCallbackDefinition callbackDefinition : callbacks) {
            FragmentDialogCallbackIfc callback = callbackDefinition.callbackRef.get();

            // trigger callback?
            if (!callbackDefinition.requestID.equals(callbackRequestID)) continue;

            // call callback?
            if (callback != null) {
                // OK Pressed
                if (wasPositiveResult) callback.onDialogFragmentPositiveResult(fragment, dialogID);

                // Cancelled
                else callback.onDialogFragmentNegativeResult(fragment, dialogID);
            }

            // remove callback
            synchronized (pendingCallbacks) {
                // The matched entry is removed even when its callback was collected, so a later
                // result with the same ID finds nothing. An unknown or null ID matches no entry.
                pendingCallbacks.remove(callbackDefinition);
            }
        }
    }

    /**
     * Used to store callback definitions
     */
    public static class FragmentDialogCallbackDefinition {
        private WeakReference<FragmentDialogCallbackIfc> callbackRef;
        private UUID                                     requestID;

        public FragmentDialogCallbackDefinition(FragmentDialogCallbackIfc callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.requestID = UUID.randomUUID();
        }
    }
}
