package ir.pridarex.controller;

import android.app.Activity;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.adapter.AppImagesAdapter;

/**
 * Binds an AppImagesAdapter over the item array to the given grid.
 */
public class GridViewController {
	Activity activity;
	TwoWayGridView gridView;
	String[] items;
	String videoUrl;
	AppImagesAdapter adapter;
	public GridViewController(Activity activity, String[] items, TwoWayGridView gridView, String videoUrl) {
		this.activity = activity;
		// A non-empty videoUrl shifts items right by one behind an empty slot 0, so 3 items become
		// 4 with "" first. Otherwise the caller's array is used as is.
		if(videoUrl.length() > 0){
			this.items = new String[items.length + 1];
			this.items[0] = "";
			for(int i = 0;i < items.length;i++){
				this.items[i + 1] = items[i];
			}
		}
		else{
			this.items = items;
		}
		this.videoUrl = videoUrl;
		this.gridView = gridView;
	}
	

	public void bindAdapter() {
		adapter = new AppImagesAdapter(activity,this.items, this.videoUrl);
		gridView.setAdapter(adapter);
		
	}
	
}
