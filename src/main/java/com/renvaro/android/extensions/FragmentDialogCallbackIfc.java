package com.renvaro.android.extensions;

import android.app.DialogFragment;

/**
 * Told which button closed a dialog fragment (see FragmentDialogCallbackManager.onDialogResult).
 */
public interface FragmentDialogCallbackIfc {
	void onDialogFragmentPositiveResult(DialogFragment fragment, int fragmentId);

	void onDialogFragmentNegativeResult(DialogFragment fragment, int fragmentId);
}
