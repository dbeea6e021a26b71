// Host part (not part of the app): test double for Firebase Crashlytics, whose back end (a Firebase
// project, its sessions and transport components) there is none of here. The app's calls reach it
// as they are: it keeps the collection switch, the logged lines and the recorded exceptions.
package com.renvaro.selfservice;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    public static volatile Boolean collectionEnabled;
    public static final List<String> log = new CopyOnWriteArrayList<>();
    public static final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    @Implementation
    protected static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = Shadow.newInstanceOf(FirebaseCrashlytics.class);
        return instance;
    }

    @Implementation
    protected void setCrashlyticsCollectionEnabled(Boolean enabled) {
        collectionEnabled = enabled;
    }

    @Implementation
    protected void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    @Implementation
    protected void log(String message) {
        log.add(message);
    }

    @Implementation
    protected void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        collectionEnabled = null;
        log.clear();
        exceptions.clear();
    }
}
