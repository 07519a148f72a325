/*
 * Keeps the activity, list and ListView until bindAdapter creates the adapter, so bindAdapter must
 * run before updateItems or the adapter is still null.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ListView;

import ir.pridarex.adapter.AppLinearListAdapter;

import java.util.ArrayList;

/**
 * Binds an AppLinearListAdapter over the given list to the ListView.
 */
public class ReportListController {
	Activity activity;
	AppLinearListAdapter adapter;
	ArrayList items;
	ListView listView;

	public ReportListController(Activity activity, ArrayList items,
			ListView listView) {
		this.activity = activity;
		this.items = items;
		this.listView = listView;
	}

	public void bindAdapter() {
		adapter = new AppLinearListAdapter(activity, this.items);
		listView.setAdapter(adapter);

	}
	
	public void updateItems(ArrayList newItems){
		// Hands the new list to the existing adapter's setApps instead of building another
		// adapter.
		adapter.setApps(newItems);
	}

}
