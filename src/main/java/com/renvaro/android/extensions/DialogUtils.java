package com.renvaro.android.extensions;

import android.view.Window;
import android.view.WindowManager;

/**
 * Helpers for activities shown as dialogs.
 */
public final class DialogUtils {
	private static final float DIALOG_DIM_AMOUNT = 0.5f;

	private DialogUtils() {
	}

	/**
	 * Dims what lies behind the activity's window and keeps the activity open when the user
	 * touches outside it. ActivityBase.setContentView sizes the window.
	 */
	public static void prepareAsDialog(ActivityBase activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = DIALOG_DIM_AMOUNT;
		window.setAttributes(params);
		activity.setFinishOnTouchOutside(false);
	}
}
