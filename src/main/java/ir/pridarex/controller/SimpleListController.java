/*
 * Attaches a CategoryAdapter over the given list to the given ListView when bindAdapter runs; each
 * call to bindAdapter builds a fresh adapter.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ListView;

import ir.pridarex.adapter.CategoryAdapter;

import java.util.ArrayList;

public class SimpleListController {
	Activity activity;
	CategoryAdapter adapter;
	ArrayList items;
	ListView listView;

	public SimpleListController(Activity activity, ArrayList items,
			ListView listView) {
		this.activity = activity;
		this.items = items;
		this.listView = listView;
	}

	public void bindAdapter() {
		adapter = new CategoryAdapter(activity, this.items);
		listView.setAdapter(adapter);

	}

}
