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
import androidx.appcompat.app.AppCompatDelegateImpl;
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
	 * All content-view calls are routed to the AppCompat delegate rather than to the ListActivity
	 * implementation.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		getDelegate().n(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().o(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().q(view, params);
	}

	/**
	 * Get the compatibility delegate
	 */
	private AppCompatDelegate getDelegate() {
		// The delegate is created lazily on first use and then reused, so calls made before
		// onCreate get the same instance.
		if (mDelegate == null) {
			mDelegate = new AppCompatDelegateImpl(this, null, null, this);
		}
		return mDelegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().a(view, params);
	}

	@Override
	public ActionBarHelper getActionBarHelper() {
		// This activity provides no ActionBarHelper, so fragments asking through FragmentBase get
		// null.
		return null;
	}

	@Override
	public DialogHelper getDialogHelper() {
		return _dialogHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().c();
	}

	/**
	 * Get a support ActionBar
	 */
	public ActionBar getSupportActionBar() {
		// The cast relies on getDelegate always creating an AppCompatDelegateImpl. The returned
		// action bar may be null.
		AppCompatDelegateImpl delegate = (AppCompatDelegateImpl)getDelegate();
		delegate.I();
		return delegate.w;
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().e();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getDelegate().g(newConfig);
	}

	/**
	 * The delegate steps run before super.onCreate. getApplicationContext() must be an
	 * ApplicationBase, or the cast throws ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getDelegate().d();
		getDelegate().h();
		if (getSupportActionBar() != null) {
			getSupportActionBar().o(true);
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
		// Teardown order is framework first, then the application notification, then the delegate.
		super.onDestroy();

		((ApplicationBase)getApplicationContext()).onFTActivityDestroyed(this);

		getDelegate().i();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// handle back
			case android.R.id.home:
				// The home/up button behaves like the back key; other items fall through to the
				// default handling.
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
		((AppCompatDelegateImpl)getDelegate()).D();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		getDelegate().j();

	}

	@Override
	public void onResume() {
		super.onResume();

		((ApplicationBase)getApplicationContext()).onFTActivityResumed(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		getDelegate().k();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().s(title);
	}

	/**
	 * Set a support ActionBar
	 */
	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().r(toolbar);
	}
}
