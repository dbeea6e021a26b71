// Host part (not part of the app): test double for Firebase Cloud Messaging, whose push service (a
// Firebase project, Play services' token registration) there is none of here. getInstance()
// answers, and getToken() completes with this installation's token, a random id made once; newToken()
// makes another, as Firebase does when it rotates the token before calling onNewToken.
package com.renvaro.selfservice;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = Shadow.newInstanceOf(FirebaseMessaging.class);
        return instance;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token());
    }

    /** This installation's token. */
    public static synchronized String token() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }

    /** Replaces the token with a new one and returns it. */
    public static synchronized String newToken() {
        token = null;
        return token();
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        token = null;
    }
}
