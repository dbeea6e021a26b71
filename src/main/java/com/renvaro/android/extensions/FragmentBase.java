/*
 * Gives fragments access to the host activity's dialog and action bar helpers, but only when the
 * host implements FirstTouchActivity. getFirstTouchActivity is the check that each getter goes
 * through. It returns null when the fragment is detached or hosted by another activity type, and
 * the getters then return that null to the caller instead of throwing.
 */
package com.renvaro.android.extensions;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Correctly manages fragment for FTActivity
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FragmentBase
        extends Fragment {
    /***************************************************************************
     Dialog Helpers
     **************************************************************************/
    public DialogHelper getDialogHelper() {
        FirstTouchActivity activity = getFirstTouchActivity();
        if (activity == null) return null;
        return activity.getDialogHelper();
    }
    
    // The FirstTouchActivity check only decides whether to proceed. Each call then builds a new
    // DialogHelper bound to the given callback, rather than reusing the host's shared helper.
    public DialogHelper getDialogHelper(FragmentDialogCallbackIfc mainActivityIfc) {
        if (getFirstTouchActivity() == null) return null;
        return new DialogHelper(getActivity(), mainActivityIfc);
    }

    public ActionBarHelper getActionBarHelper() {
        FirstTouchActivity activity = getFirstTouchActivity();
        if (activity == null) return null;
        return activity.getActionBarHelper();
    }

    // View-model factories created through this fragment receive the default creation extras.
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    public FirstTouchActivity getFirstTouchActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        // instanceof is also false for null, so the earlier null test only makes the detached case
        // explicit.
        if (!(activity instanceof FirstTouchActivity)) return null;
        return (FirstTouchActivity) activity;
    }
}
