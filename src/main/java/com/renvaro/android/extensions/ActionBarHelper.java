package com.renvaro.android.extensions;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Forwards an activity's lifecycle and menu calls to its action bar. ActivityBase creates one per
 * activity through createInstance.
 */
public abstract class ActionBarHelper {
	protected final AppCompatActivity _activity;

	protected ActionBarHelper(AppCompatActivity activity) {
		_activity = activity;
	}

	/**
	 * The app runs on API levels that all have the support action bar, so this is always the ICS
	 * helper.
	 */
	public static ActionBarHelper createInstance(AppCompatActivity activity) {
		return new ActionBarHelperICS(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	/**
	 * @return true, so the menu is shown
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onTitleChanged(CharSequence title, int color) {
	}

	/**
	 * @return The inflater for the activity's menus; the action bar needs no wrapping of the
	 * platform's inflater
	 */
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}

	/**
	 * @return A context themed for views shown in the action bar
	 */
	public abstract Context getActionBarThemedContext();
}
