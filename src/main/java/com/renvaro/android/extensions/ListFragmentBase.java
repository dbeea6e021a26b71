/*
 * ListFragment base with the same helper getters as FragmentBase, but it builds a DialogHelper
 * from any attached activity, with or without a callback, without requiring a FirstTouchActivity
 * host. Only the action bar helper goes through getFirstTouchActivity, which yields null when
 * detached or hosted elsewhere.
 */
package com.renvaro.android.extensions;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Correctly manages fragment for FTActivity
 */
public class ListFragmentBase
		extends ListFragment {
	public DialogHelper getDialogHelper() {
		if (getActivity() == null) return null;
		return new DialogHelper(getActivity());
	}

	public DialogHelper getDialogHelper(FragmentDialogCallbackIfc mainActivityIfc) {
		if (getActivity() == null) return null;
		return new DialogHelper(getActivity(), mainActivityIfc);
	}

	public ActionBarHelper getActionBarHelper() {
		FirstTouchActivity activity = getFirstTouchActivity();
		if (activity == null) return null;
		return activity.getActionBarHelper();
	}

	@NonNull
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// View-model factories that read extras from this fragment find no entries, unlike
		// FragmentBase, which passes Fragment's defaults through.
		return CreationExtras.Empty.INSTANCE;
	}

	public FirstTouchActivity getFirstTouchActivity() {
		FragmentActivity activity = getActivity();
		if (activity == null) return null;
		if (!(activity instanceof FirstTouchActivity)) return null;
		return (FirstTouchActivity)activity;
	}
}
