package com.renvaro.android.extensions;

/**
 * An activity that offers the app's dialog and action bar helpers to its fragments.
 */
public interface FirstTouchActivity {
	/**
	 * @return The action bar helper, or null when the activity has none
	 */
	ActionBarHelper getActionBarHelper();

	DialogHelper getDialogHelper();
}
