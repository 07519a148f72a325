/*
 * Fills a two-way grid with an AppRatingAdapter over the given items and then selects its last
 * cell.
 */
package ir.pridarex.controller;

import android.app.Activity;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.adapter.AppRatingAdapter;

import java.util.ArrayList;

public class ListGridController  {

    AppRatingAdapter adapter;

    Activity activity;
    ArrayList items;
    TwoWayGridView gridView;

    public ListGridController(Activity activity, ArrayList items, TwoWayGridView gridView) {
        this.activity = activity;
        this.items = items;
        this.gridView = gridView;

    }

    public void populate() {
        adapter = new AppRatingAdapter(activity, items);
        gridView.setAdapter(adapter);
        // getCount is read from the adapter just set, so for 10 items cell 9 is selected; an empty
        // list passes -1.
        gridView.setSelection(gridView.getCount() - 1);
    }
}
