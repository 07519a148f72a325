/*
 * Keeps the activity, list and ListView until bindAdapter creates a DownloadListAdapter;
 * updateItems uses that adapter, so bindAdapter must be called first.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ListView;

import ir.pridarex.adapter.DownloadListAdapter;

import java.util.ArrayList;

/**
 * Binds a DownloadListAdapter over the given list to the ListView.
 */
public class WideListController {
	Activity activity;
	DownloadListAdapter adapter;
	ArrayList items;
	ListView listView;

	public WideListController(Activity activity, ArrayList items,
			ListView listView) {
		this.activity = activity;
		this.items = items;
		this.listView = listView;
	}

	public void bindAdapter() {
		adapter = new DownloadListAdapter(activity, this.items);
		listView.setAdapter(adapter);

	}
	
	public void updateItems(ArrayList newItems){
		// Passes the new list to setItems on the existing adapter rather than creating a new one.
		adapter.setItems(newItems);
	}

}
