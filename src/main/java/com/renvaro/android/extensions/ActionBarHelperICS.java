/*
 * Action bar helper for API 14 and later that reads the themed context from the wrapped activity's
 * support action bar, which is null when the theme has no action bar.
 */
package com.renvaro.android.extensions;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

@TargetApi(14)
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

	public ActionBarHelperICS(AppCompatActivity activity) {
		super(activity);
	}

	@Override
	public Context getActionBarThemedContext() {
		return _activity.getSupportActionBar().getThemedContext();
	}
}
