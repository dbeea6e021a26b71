/*
 * Base activity that reports its create, pause, resume and destroy events to the ApplicationBase
 * hooks and sets up the support action bar from a few overridable methods. The casts to
 * ApplicationBase mean the application class must extend it, or each hook call throws
 * ClassCastException. An ActionBarHelper made with the activity takes part in creation,
 * post-creation, menu creation, menu inflation and title changes. Subclasses change behaviour by
 * overriding getActionBarLayout, isBackButtonClose, isADialogWithWindowFeatures and getDialogSize,
 * which onCreate and setContentView read.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The base class for all activities.
 * 
 * This provides extra handling and events that can be customised
 */
public abstract class ActivityBase extends AppCompatActivity implements
        FirstTouchActivity {
    /**
     * Created while the activity is constructed, before onCreate, so the helper exists for every
     * callback below; getActionBarHelper returns this same instance.
     */
    private final ActionBarHelper _actionBarHelper = ActionBarHelper
            .createInstance(this);
    /**
     * Lazily built wrapper around the platform inflater, filled on first use by getMenuInflater.
     */
    private MenuInflater _inflater;

    @Override
    public DialogHelper getDialogHelper() {
        // A new helper is built on each call; because this activity is passed in, the helper
        // treats it as the callback target only if a subclass implements
        // FragmentDialogCallbackIfc.
        return new DialogHelper(this);
    }

    public DialogHelper getDialogHelper(FragmentDialogCallbackIfc callback) {
        return new DialogHelper(this, callback);
    }

    @Override
    public ActionBarHelper getActionBarHelper() {
        return _actionBarHelper;
    }

    /**
     * -1 means no custom layout; any other value is taken as a layout resource that onCreate
     * installs as the action bar's custom view.
     */
    public int getActionBarLayout() {
        return -1;
    }

    /**
     * 
     * @return The dialog size as an array in the form width, height. If either is
     *         null, the default of -2 (wrap_content) is used
     */
    public Integer[] getDialogSize() {
        // Both entries must be present, because setContentView reads index 0 and index 1; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        return new Integer[] { null, null };
    }

    @Override
    public MenuInflater getMenuInflater() {
        // The platform inflater is wrapped once and cached, so the helper sees every inflation
        // made through this activity.
        if (_inflater == null)
            _inflater = _actionBarHelper.getMenuInflater(super.getMenuInflater());
        return _inflater;
    }

    public boolean isADialogWithWindowFeatures() {
        return false;
    }

    public boolean isBackButtonClose() {
        return false;
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public void onCreate(Bundle savedInstanceState) {
        // Ensure the application has a hook onto us
        ((ApplicationBase) this.getApplicationContext()).onFTActivityCreated(this);
        super.onCreate(savedInstanceState);

        // The same flag is read again in setContentView to size the window.
        if (isADialogWithWindowFeatures())
            DialogUtils.prepareAsDialog(this);

        _actionBarHelper.onCreate(savedInstanceState);
        // Can be null, for example when the theme provides no action bar; then all bar setup is
        // skipped.
        final ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            // A close icon replaces the usual up arrow, but a press still reaches
            // onOptionsItemSelected and becomes onBackPressed.
            if (this.isBackButtonClose()) {
                ab.setDisplayHomeAsUpEnabled(true);
                //noinspection ConstantConditions
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
            } else
                ab.setDisplayHomeAsUpEnabled(false);
            if (getActionBarLayout() != -1) {
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
                ab.setDisplayShowCustomEnabled(true);
                ab.setCustomView(this.getActionBarLayout());
                // Remove the toolbar content insets around the custom layout
                final Toolbar toolbar = (Toolbar)ab.getCustomView().getParent();
                // Throws ClassCastException if the custom view's direct parent is not a Toolbar.
                toolbar.setContentInsetsAbsolute(0, 0);
            } else {
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // The |= operator does not short-circuit, so both the helper and the superclass always get
        // to add their items; the menu is shown if either returns true.
        result |= this._actionBarHelper.onCreateOptionsMenu(menu);
        result |= super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityDestroyed(this);
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up button, including the close icon set in onCreate, acts as back and the
        // event is consumed here.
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
        this._actionBarHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityResumed(this);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // The helper sees the new title before the superclass applies it.
        this._actionBarHelper.onTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        if (this.isADialogWithWindowFeatures()) {
            Integer[] dialogSize = this.getDialogSize();
            // A null entry falls back to WRAP_CONTENT (-2); for example getDialogSize returning
            // {null, 400} gives setLayout(-2, 400).
            int width = dialogSize[0] == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : dialogSize[0];
            int height = dialogSize[1] == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : dialogSize[1];
            getWindow().setLayout(width, height);
        }

    }
}
