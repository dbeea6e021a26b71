package app.keyboard;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Remembers, weakly, the activity and the layout listener that watches its keyboard, so that the
 * listener can be removed without keeping the activity alive.
 */
public final class KeyboardVisibilityMonitor implements KeyboardVisibilityWatcher {
    public final WeakReference<Activity> activityReference;
    public final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerReference;

    public KeyboardVisibilityMonitor(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        activityReference = new WeakReference<>(activity);
        listenerReference = new WeakReference<>(listener);
    }

    @Override
    public void unregister() {
        Activity activity = activityReference.get();
        ViewTreeObserver.OnGlobalLayoutListener listener = listenerReference.get();
        // The listener is removed only while both are still reachable; both references are
        // cleared either way.
        if (activity != null && listener != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(listener);
        }
        activityReference.clear();
        listenerReference.clear();
    }
}
