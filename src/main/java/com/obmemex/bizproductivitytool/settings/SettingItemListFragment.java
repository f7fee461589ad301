package com.obmemex.bizproductivitytool.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.obmemex.bizproductivitytool.R;

/**
 * List of setting entries. Clicks are forwarded to the host activity, which must implement
 * SelectionListener.
 */
public class SettingItemListFragment extends SherlockListFragment {

	// An array of item names
	private static String[] settingItems;

	// Shared preferences of the roaming state
	SharedPreferences prefs = null;

	/**
	 * A listener that does nothing
	 */

	private static SelectionListener defaultListener = new NoOpSelectionListener();

	// Activity that receives the item selections
	private SelectionListener listener;

	private SettingItemAdapter adapter;

	boolean hasSelection;
	// The current selection
	private int activatedPosition = ListView.INVALID_POSITION;

	CheckBox checkBox;

	/**
	 * Passing INVALID_POSITION unchecks the previously activated row. The new position is recorded
	 * in either case.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}
		activatedPosition = position;
	}

	// Called when the Activity is created.
	@Override
	public void onActivityCreated(Bundle aSavedInstanceState) {

		super.onActivityCreated(aSavedInstanceState);

		// Set the background color of the fragment's list
		getListView().setBackgroundResource(R.color.bg_white);

		// selection drawable setting for list items
		getListView().setSelector(R.drawable.selector_item);

		// divider setting for list items
		getListView().setDivider(
				getResources().getDrawable(
						android.R.drawable.divider_horizontal_bright));
		getListView().setDividerHeight(1);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof SelectionListener)) {
			// Fails when the fragment is attached rather than on the first click.
			throw new ClassCastException(
					activity.toString()
							+ " must implemenet MyListFragment.OnItemSelectedListener");
		}

		listener = (SelectionListener) activity;
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Create shared preference object
		prefs = getActivity().getSharedPreferences("Roaming_State",
				Context.MODE_PRIVATE);

		// Load the array of text items from resources
		settingItems = getResources().getStringArray(R.array.setting_items);

		adapter = new SettingItemAdapter(SettingItemListFragment.this,
				getActivity(), settingItems);
		if (adapter != null) {
			setListAdapter(adapter);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Drops the reference to the activity so it is not kept after detaching.
		listener = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// The host is notified before the row is marked checked.
		listener.onSelect(position);

		// activatedPosition is not updated here. Only a position set through setActivatedPosition
		// is saved.
		getListView().setItemChecked(position, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when a row is activated. onViewCreated restores only when the
		// key exists.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState.getInt("activated_position"));
		}
	}
}
