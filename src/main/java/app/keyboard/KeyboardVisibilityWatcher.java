package app.keyboard;

/**
 * A registered keyboard visibility listener that can be removed again.
 */
public interface KeyboardVisibilityWatcher {
    /**
     * Removes the listener from the activity's content view.
     */
    void unregister();
}
