/*
 * Base for account authenticator activities that reports create, resume, pause and destroy to the
 * application object. The application context is cast to ApplicationBase, so a different
 * application class raises ClassCastException. It also gives each activity its own DialogHelper
 * and caches the menu inflater.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class AccountAuthenticatorActivityBase extends
		AccountAuthenticatorActivityAppCompat implements
		FirstTouchActivity {
	
	private MenuInflater _inflater;
	/**
	 * Built with this activity as soon as the instance is constructed, so it is ready before
	 * onCreate.
	 */
	private final DialogHelper _dialogHelper = new DialogHelper(this);
	
	protected AccountAuthenticatorActivityBase() {
	}
	
	@Override
	public ActionBarHelper getActionBarHelper() {
		// No action bar helper is offered, so callers always get null here.
		return null;
	}

	@Override
	public DialogHelper getDialogHelper() {
		return _dialogHelper;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((ApplicationBase) getApplicationContext()).onFTActivityCreated(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public MenuInflater getMenuInflater() {
		// The first call caches the delegate's inflater, and every later call returns that same
		// instance.
		if (_inflater == null)
			_inflater = super.getMenuInflater();
		return _inflater;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Because result starts false, the OR leaves super's return value unchanged.
		result |= super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
    public void onResume() {
        super.onResume();
        ((ApplicationBase) getApplicationContext()).onFTActivityResumed(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) getApplicationContext()).onFTActivityDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ApplicationBase) getApplicationContext()).onFTActivityPaused(this);
    }
    
    @Override
    public void onTitleChanged(CharSequence title, int color) {
    	super.onTitleChanged(title, color);
    }
	
}
