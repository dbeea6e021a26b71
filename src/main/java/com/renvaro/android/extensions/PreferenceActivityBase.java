/*
 * Adds AppCompat features to a PreferenceActivity through one lazily created AppCompatDelegate,
 * which receives content-view, menu, title and lifecycle calls. Create, resume, pause and destroy
 * are reported to the ApplicationBase, which the application context must be for the casts to
 * succeed. Ordering matters: the delegate is set up before super.onCreate and torn down after
 * super.onDestroy. The up arrow is enabled when a support action bar exists, and home acts as
 * back.
 */
package com.renvaro.android.extensions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * Extension of PreferenceActivity
 */
public class PreferenceActivityBase
		extends PreferenceActivity {
	private AppCompatDelegate mDelegate;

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
			// Built on first use, so calls arriving before onCreate still reach a delegate; no
			// AppCompatCallback is registered.
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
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
		// Installing the view factory must precede any inflation, so both delegate calls run
		// before the platform onCreate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		// Null when neither the theme nor a toolbar provides a support action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		((ApplicationBase) getApplicationContext()).onFTActivityCreated(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((ApplicationBase) getApplicationContext()).onFTActivityDestroyed(this);

		// Delegate teardown comes last, after the platform teardown and the application
		// notification.
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is consumed; other ids go to PreferenceActivity.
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

		((ApplicationBase) getApplicationContext()).onFTActivityPaused(this);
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

		((ApplicationBase) getApplicationContext()).onFTActivityResumed(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		getDelegate().onStop();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Mirrors the title into the delegate so the support action bar shows it.
		getDelegate().setTitle(title);
	}

	/**
	 * Set a support ActionBar
	 */
	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}
}
