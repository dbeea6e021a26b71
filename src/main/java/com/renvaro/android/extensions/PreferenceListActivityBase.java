/*
 * Extends ListActivityBase with a fixed preference list layout, set after creation, and adds its
 * own ApplicationBase notifications in each lifecycle override.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;

/**
	Preference List Activity Base that implements all of the
	Foundation Classes List Activity Extension functionality.
 */
public abstract class PreferenceListActivityBase
		extends ListActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((ApplicationBase)getApplicationContext()).onFTActivityCreated(this);

		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, so the delegate has already been created and installed its
		// view factory when this layout is inflated through it.
		setContentView(R.layout.preference_list_activity_base);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((ApplicationBase)getApplicationContext()).onFTActivityDestroyed(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		((ApplicationBase)getApplicationContext()).onFTActivityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		((ApplicationBase)getApplicationContext()).onFTActivityResumed(this);
	}
}
