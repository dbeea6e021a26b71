package com.renvaro.android.extensions;

import android.preference.PreferenceFragment;

/**
 * Extension of PreferenceFragment, the fragment counterpart of PreferenceActivityBase.
 */
@SuppressWarnings("deprecation")
public class PreferenceFragmentBase
	extends PreferenceFragment {
}
