/*
 * Gives an account authenticator activity AppCompat behaviour by routing content-view, view
 * lookup, menu, title and lifecycle calls to an AppCompatDelegate. Each of these calls reaches the
 * delegate through getDelegate, which creates it on first use, so whichever call comes first still
 * finds it ready. In onCreate the view factory is installed and the delegate is created before the
 * framework's onCreate. Later lifecycle callbacks run the framework step first and the delegate
 * step second. setTheme records the theme id so that onCreate can apply it again after day/night
 * mode is applied.
 */
package com.renvaro.android.extensions;

import android.accounts.AccountAuthenticatorActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;

public class AccountAuthenticatorActivityAppCompat extends
		AccountAuthenticatorActivity implements AppCompatCallback {

    /**
     * Set once by getDelegate and reused afterwards; this activity serves as both the delegate's
     * host and its callback.
     */
    private AppCompatDelegate mDelegate;
    /**
     * Holds the last id passed to setTheme; zero means setTheme was never called, so onCreate
     * skips re-applying a theme.
     */
    private int mThemeId = 0;

    @Override
    public void setContentView(int layoutResID) {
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

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public View findViewById(int id) {
    	// The delegate builds its sub-decor before the lookup, so views added through the
    	// delegate can be found.
        return getDelegate().findViewById(id);
    }

    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, this);
        }
        return mDelegate;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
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
        AppCompatDelegate delegate = getDelegate();
        // The view factory has to be installed before any layout is inflated, so that inflation
        // goes through the delegate's factory; calling it ahead of super.onCreate keeps it first.
        delegate.installViewFactory();
		delegate.onCreate(savedInstanceState);
    	
		// The theme is re-applied only when day/night was applied and setTheme recorded a non-zero
		// id; passing false marks this as a repeat application rather than the first.
		boolean applied = delegate.applyDayNight();
		if (applied) {
			if (mThemeId != 0) {
	            //
	            // If we had an applied night mode, we need to re-apply the theme resource
	            // so that it isn't 'lost'.
	            //
	            onApplyThemeResource(getTheme(), mThemeId, false);
			}
		}

        super.onCreate(savedInstanceState);
    }


	/**
	 * Returning null supplies no custom action mode for the delegate to use.
	 */
	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        //
        // Do nothing...
        //
        return null;
	}
	
	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the new title to the delegate so that its action bar shows it; the color is not
        // passed on.
        getDelegate().setTitle(title);
    }


    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        // Stored after the framework applies the theme, for onCreate to read later.
        mThemeId = resid;
    }
}
