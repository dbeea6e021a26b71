/*
 * Minimal fragment activity that only reports its create, pause, resume and destroy events to the
 * ApplicationBase hooks.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class FragmentActivityBase extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ensure the application has a hook onto us
        ((ApplicationBase) this.getApplicationContext()).onFTActivityCreated(this);
        // The create hook runs before super.onCreate, so the activity is not yet set up when the
        // application sees it; the other three hooks run after the superclass step.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityResumed(this);
    }
}
