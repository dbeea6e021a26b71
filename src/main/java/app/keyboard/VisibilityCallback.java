/*
 * Receives the new keyboard state each time the detector sees it flip.
 */
package app.keyboard;

public interface VisibilityCallback {
    void onVisibilityChanged(boolean visible);
}
