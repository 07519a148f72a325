package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ListView;

import ir.pridarex.adapter.AppListAdapter2;

import java.util.ArrayList;

/**
 * Binds an AppListAdapter2 over the given list to the ListView.
 */
public class ReportListController {
	Activity activity;
	AppListAdapter2 adapter;
	ArrayList items;
	ListView listView;

	public ReportListController(Activity activity, ArrayList items,
			ListView listView) {
		this.activity = activity;
		this.items = items;
		this.listView = listView;
	}

	public void bindAdapter() {
		adapter = new AppListAdapter2(activity, this.items);
		listView.setAdapter(adapter);

	}
	
	/**
	 * Valid only after bindAdapter, since adapter is null until then.
	 */
	public void updateItems(ArrayList newItems){
		adapter.setApps(newItems);
	}

}
