/*
 * Swaps one fixed fragment into a container view in response to action bar tab events, using the
 * transaction it is handed. Selecting the tab replaces whatever occupies the container with the
 * fragment under the optional tag. Unselecting removes that fragment, and reselecting does
 * nothing. Committing each transaction is left to the caller.
 */
package com.renvaro.android.extensions;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ShowFragmentTabListener {

	/***************************************************************************
		Members
	**************************************************************************/
	private int			_containerViewId;
	private Fragment	_fragment;
	// Stays null with the two-argument constructor, in which case the fragment is placed without a
	// tag.
	private String		_fragmentTag = null;

	public ShowFragmentTabListener(int containerViewId, Fragment fragment) {
		_containerViewId = containerViewId;
		_fragment = fragment;
	}

	public ShowFragmentTabListener(int containerViewId, Fragment fragment, String fragmentTag) {
		this(containerViewId, fragment);

		_fragmentTag = fragmentTag;
	}

	/***************************************************************************
		Event Handlers
	**************************************************************************/
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// replace removes every fragment currently added to that container before adding this one.
		ft.replace(_containerViewId, _fragment, _fragmentTag);
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Removes only this listener's fragment, leaving any other fragments in the container in
		// place.
		ft.remove(_fragment);
	}
}
