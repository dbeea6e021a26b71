/*
 * Checks each global layout pass of a view tree for a soft keyboard covering the window, and calls
 * the callback only when that judgment changes.
 */
package app.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View contentView;
    public final VisibilityCallback callback;
    public final Rect visibleFrame;
    /**
     * Starts false, so a first layout with nothing covered fires no callback.
     */
    public boolean keyboardVisible;

    public KeyboardVisibilityDetector(View contentView, VisibilityCallback callback) {
        this.contentView = contentView;
        this.callback = callback;
        this.visibleFrame = new Rect();
        this.keyboardVisible = false;
    }

    @Override
    public final void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = contentView.getRootView().getHeight();
        int visibleHeight = visibleFrame.height();
        // The keyboard counts as shown when more than 15% of the root view is covered.
        boolean isVisible = (screenHeight - visibleHeight) > (screenHeight * 0.15);
        // For example, root 2000 px and visible frame 1500 px leave 500 covered, above 300, so the
        // keyboard counts as shown; equal results return early, so no duplicate calls go out.
        if (isVisible == keyboardVisible) {
            return;
        }
        keyboardVisible = isVisible;
        callback.onVisibilityChanged(keyboardVisible);
    }
}
