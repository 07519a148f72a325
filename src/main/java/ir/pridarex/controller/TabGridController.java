/*
 * Fills a two-way grid with an AppListAdapter over the given items, then selects the last cell.
 */
package ir.pridarex.controller;

import android.app.Activity;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.adapter.AppListAdapter;

import java.util.ArrayList;

public class TabGridController {

	AppListAdapter adapter;

	Activity activity;
	ArrayList items;
	TwoWayGridView gridView;

	public TabGridController(Activity activity, ArrayList items, TwoWayGridView gridView) {
		this.activity = activity;
		this.items = items;
		this.gridView = gridView;

	}

	public void populate() {
		adapter = new AppListAdapter(activity, items);
		gridView.setAdapter(adapter);
		// For 10 items the selection is index 9, read back from the adapter just attached.
		gridView.setSelection(gridView.getCount() - 1);
	}



}
