/*
 * Expandable-list activity that gains appcompat features by routing content, menu inflation,
 * action bar and lifecycle calls through an AppCompatDelegate. Like the other activity bases it
 * reports create, pause, resume and destroy to the ApplicationBase hooks, so the application class
 * must extend ApplicationBase. It offers a DialogHelper bound to itself but no ActionBarHelper.
 */
package com.renvaro.android.extensions;

import android.app.ExpandableListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public class ExpandableListActivityBase extends ExpandableListActivity {
    /**
     * Created lazily by getDelegate with this activity and no callback; every use must go through
     * getDelegate so the same delegate is used throughout.
     */
    private AppCompatDelegate mDelegate;

    //region Delegate
    @Override
    public void setContentView(int resId) {
        // Content goes through the delegate so appcompat can place it in its own decor with the
        // support action bar.
        getDelegate().setContentView(resId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    //endregion

    private final DialogHelper _dialogHelper = new DialogHelper(this);

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams lp) {
        getDelegate().addContentView(view, lp);
    }

    public ActionBarHelper getActionBarHelper() {
        // This base has no action bar helper, so callers must handle null.
        return null;
    }

    public DialogHelper getDialogHelper() {
        return this._dialogHelper;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate, as the AppCompatDelegate contract
        // requires, so appcompat can supply its widget versions during inflation.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        // Up navigation is switched on whenever a support action bar exists; presses are handled
        // in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Ensure the application has a hook onto us
        ((ApplicationBase) this.getApplicationContext()).onFTActivityCreated(this);

        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Only the superclass adds items; unlike ActivityBase there is no helper to call.
        result |= super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityDestroyed(this);
        // The delegate is released after the application hook has seen the destroy.
        getDelegate().onDestroy();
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
        // The delegate must be told of post-create, post-resume, stop, destroy and configuration
        // changes so it can keep the support action bar and decor in step.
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
        ((ApplicationBase) this.getApplicationContext()).onFTActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();

    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar title matched to the activity title.
        getDelegate().setTitle(title);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // Lets a Toolbar from the layout act as the support action bar, which getSupportActionBar
        // then returns.
        getDelegate().setSupportActionBar(toolbar);
    }

}
