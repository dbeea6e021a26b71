/*
 * Gives a preference fragment ListFragment-style list handling. The layout inflated in
 * onCreateView must be, or contain, a ListView with id android.R.id.list, and may contain an
 * android.R.id.empty view. ensureList binds that list, the optional empty view and the click
 * listener once the view exists. The accessors call ensureList first, so they throw
 * IllegalStateException before onViewCreated. An adapter set before then is stored and attached
 * during binding. onDestroyView drops the view references so the next view is rebound.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
	Provide list fragment within preferences
*/
@SuppressWarnings({"unused", "WeakerAccess"})
public class ListPreferenceFragmentBase
	extends	PreferenceFragmentBase {

	/***************************************************************************
		Members
	**************************************************************************/
	private final Handler _handler = new Handler();

	// Posted from ensureList, so focus is offered after the current main-thread work finishes; the
	// null check covers a view destroyed in between.
	private final Runnable _requestFocus = new Runnable() {
		@Override
		public void run() {
			if (_list != null)
				_list.focusableViewAvailable(_list);
		}
	};

	// The cast to ListView holds because this listener is only ever set on _list.
	private final AdapterView.OnItemClickListener _onClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			onListItemClick((ListView)parent, v, position, id);
		}
	};

	private ListAdapter _adapter;
	private ListView _list;
	private View _empty;
	// True while the list is visible; ensureList resets it, and setListAdapter reads it to decide
	// whether the first adapter should reveal the list.
	private boolean _listShown;
	// Kept after the view is destroyed, so getEmptyView can reapply the text to the empty view of
	// the next view.
	private CharSequence _emptyText;

	/***************************************************************************
		Event Handlers
	**************************************************************************/
	/**
		Called when an item in the list is clicked. Subclasses should override.
	*/
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/***************************************************************************
		Internals
	 **************************************************************************/
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	// Precondition: _list is already bound; these wrappers do not call ensureList themselves.
	private void setListShown(boolean shown, boolean animate) {
		_listShown = shown;
		if (shown) {
			_list.setVisibility(View.VISIBLE);
		} else {
			_list.setVisibility(View.GONE);
		}
	}

	public ListAdapter getListAdapter() {
		return _adapter;
	}

	@Override
	public ListView getListView() {
		ensureList();
		return _list;
	}

	public long getSelectedItemId() {
		ensureList();
		return _list.getSelectedItemId();
	}

	public int getSelectedItemPosition() {
		ensureList();
		return _list.getSelectedItemPosition();
	}

	/***************************************************************************
		Overrides
	**************************************************************************/
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is what ensureList later searches for the list and empty views.
		return inflater.inflate(R.layout.fragment_list_preference, container, false);
	}

	@Override
	public void onDestroyView() {
		// Only view references are cleared; _adapter and _emptyText survive, so the next
		// ensureList reattaches them to the new views.
		_list = null;
		_empty = null;
		_listShown = false;
		super.onDestroyView();
	}

	private ListView getListView(View root) {
		View view = root.findViewById(android.R.id.list);
		if (view == null) {
			throw new IllegalStateException("Your content must have a ListView whose id attribute is " +
					"'android.R.id.list' that is not a ListView class");
		}
		if (!(view instanceof ListView)) {
			throw new IllegalStateException("Content has view with id attribute 'android.R.id.list' " +
					"that is not a ListView class");
		}
		return (ListView)view;
	}

	private void ensureList() {
		if (_list != null) return;
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// When the root itself is the ListView there is nothing to search, and no empty view is
		// looked up.
		if (root instanceof ListView) {
			_list = (ListView)root;
		} else {
			_list = getListView(root);
			_empty = getEmptyView(root, _list);
		}
		_listShown = true;
		_list.setOnItemClickListener(_onClickListener);
		// With a stored adapter the list is attached and shown at once; without one it stays
		// hidden until setListAdapter supplies an adapter.
		if (_adapter != null) {
			ListAdapter adapter = _adapter;
			_adapter = null;
			_list.setAdapter(adapter);
			_adapter = adapter;
			setListShownNoAnimation(true);
		} else {
			setListShown(false, false);
		}
		_handler.post(_requestFocus);
	}

	private View getEmptyView(View root, ListView list) {
		View empty = root.findViewById(android.R.id.empty);
		if (empty != null) {
			if (empty instanceof TextView) {
				((TextView)empty).setText(_emptyText);
			}

			// From now on the ListView shows this view in its own place whenever the adapter has
			// no items.
			list.setEmptyView(empty);
		}

		return empty;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ensureList();
	}

	public void setEmptyText(CharSequence text) {
		ensureList();

		// Stored as well as applied, so a rebuilt view gets the same text.
		_emptyText = text;

		if (_empty != null && (_empty instanceof TextView)) {
			((TextView)_empty).setText(text);
			_list.setEmptyView(_empty);
		}
	}

	public void setListAdapter(ListAdapter adapter) {
		// Example: ensureList ran with no adapter, so the list is hidden and _listShown is false.
		// The first setListAdapter sees hadAdapter false and shows the list, while replacing an
		// existing adapter later leaves visibility alone. If no list is bound yet, the adapter is
		// only stored for ensureList.
		boolean hadAdapter = _adapter != null;
		_adapter = adapter;
		if (_list != null) {
			_list.setAdapter(adapter);
			if (!_listShown && !hadAdapter) {
				// The list was hidden, and previously didn't have an
				// adapter.  It is now time to show it.
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	public void setSelection(int position) {
		ensureList();
		_list.setSelection(position);
	}
}
