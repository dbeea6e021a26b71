/*
 * Adds AppCompat features such as the support action bar, toolbar and menu inflater to a plain
 * ListActivity. It routes content-view, menu, title and lifecycle calls through one lazily created
 * AppCompatDelegate. It also reports create, resume, pause and destroy to the ApplicationBase, so
 * the application context must be an ApplicationBase or the casts throw ClassCastException. The
 * delegate gets installViewFactory and onCreate before super.onCreate, and onDestroy only after
 * super.onDestroy. The up arrow is enabled whenever a support action bar exists, and selecting
 * home runs onBackPressed.
 */
package com.renvaro.android.extensions;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * Extension of ListActivity
 */
public abstract class ListActivityBase
		extends ListActivity implements FirstTouchActivity {

	/***************************************************************************
	 * Members
	 **************************************************************************/
	private AppCompatDelegate mDelegate;

	// dialog helper
	private final DialogHelper _dialogHelper = new DialogHelper(this);

	/**
	 * Every setContentView variant goes through the delegate so that it can insert its decor,
	 * which is where the support action bar comes from.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	/**
	 * Get the compatibility delegate
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			// Created on first use, so content-view or menu calls made before onCreate still find
			// a delegate; the null argument means no AppCompatCallback is registered.
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	public ActionBarHelper getActionBarHelper() {
		// This activity never supplies an action bar helper, so fragments asking through
		// getFirstTouchActivity receive null here.
		return null;
	}

	@Override
	public DialogHelper getDialogHelper() {
		return _dialogHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	/**
	 * Get a support ActionBar
	 */
	public ActionBar getSupportActionBar() {
		// The returned action bar may be null.
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The view factory has to be installed before any layout is inflated, which is why both
		// delegate calls come ahead of super.onCreate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		// The support action bar is null when the theme and content provide none, so the up arrow
		// is only enabled when one exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		((ApplicationBase)getApplicationContext()).onFTActivityCreated(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		result |= false;
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((ApplicationBase)getApplicationContext()).onFTActivityDestroyed(this);

		// The delegate is torn down last, after the platform teardown and the application
		// notification.
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is handled here; every other id falls through to ListActivity.
		switch (item.getItemId()) {

			// handle back
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		((ApplicationBase)getApplicationContext()).onFTActivityPaused(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();

	}

	@Override
	public void onResume() {
		super.onResume();

		((ApplicationBase)getApplicationContext()).onFTActivityResumed(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		getDelegate().onStop();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Copies the title into the delegate so the support action bar shows it too.
		getDelegate().setTitle(title);
	}

	/**
	 * Set a support ActionBar
	 */
	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}
}
