package com.renvaro.android.extensions;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

@TargetApi(11)
public class ActionBarHelperHoneycomb extends ActionBarHelper {

	public ActionBarHelperHoneycomb(AppCompatActivity activity) {
		super(activity);
	}

	/**
	 * Before ICS the action bar has no themed context of its own: the activity's is used.
	 */
	@Override
	public Context getActionBarThemedContext() {
		return _activity;
	}
}
