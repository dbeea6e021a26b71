package com.renvaro.android.extensions;

import android.app.ExpandableListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import f.c_2;
import f.h0_2;
import f.o0_2;
import f.t_2;

/**
 * ExpandableListActivity that forwards content, menu and lifecycle calls to a delegate, and sends
 * the same application notifications as ActivityBase.
 */
public class ExpandableListActivityBase extends ExpandableListActivity {
    private t_2 mDelegate;

    //region Delegate
    @Override
    public void setContentView(int resId) {
        getDelegate().n(resId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().o(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().q(view, params);
    }

    private t_2 getDelegate() {
        // Created on first use and reused for the life of the activity.
        if (mDelegate == null) {
            o0_2 ignored = t_2.i;
            mDelegate = new h0_2(this, null, null, this);
        }
        return mDelegate;
    }

    //endregion

    private final DialogHelper _dialogHelper = new DialogHelper(this);

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams lp) {
        getDelegate().a(view, lp);
    }

    public ActionBarHelper getActionBarHelper() {
        // This activity has no action bar helper; callers get null.
        return null;
    }

    public DialogHelper getDialogHelper() {
        return this._dialogHelper;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    public c_2 getSupportActionBar() {
        h0_2 delegate = (h0_2) getDelegate();
        delegate.I();
        return delegate.w;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().g(newConfig);
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public void onCreate(Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate and before the application is notified.
        getDelegate().d();
        getDelegate().h();
        // Null when there is no support action bar; the call is repeated rather than cached.
        if (getSupportActionBar() != null) {
            getSupportActionBar().o(true);
        }
        // Ensure the application has a hook onto us
        ((ApplicationBase) this.getApplicationContext()).onFTActivityCreated(this);

        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Only the superclass builds the menu here; there is no helper to add items.
        result |= super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityDestroyed(this);
        // The delegate is shut down last, after the superclass and after the application has been
        // notified.
        getDelegate().i();
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityPaused(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        h0_2 delegate = (h0_2) getDelegate();
        delegate.D();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().j();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().k();

    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // The superclass handles the title first, the reverse of the order in ActivityBase.
        super.onTitleChanged(title, color);
        getDelegate().s(title);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().r(toolbar);
    }

}
