/*
 * Attaches an UpdateListAdapter over the given items to a ListView and later swaps the adapter's
 * items.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ListView;

import ir.pridarex.adapter.UpdateListAdapter;

import java.util.ArrayList;

public class ItemListController {

    UpdateListAdapter adapter;

    private ItemListController parent;
    Activity activity;
    ArrayList items;
    ListView listView;

    public ItemListController(Activity activity, ArrayList items, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    /**
     * The adapter takes parent as it is at this moment, so setParent must come before populate to
     * reach it. updateItems needs populate to have run first, since adapter is null until then.
     */
    public void populate() {
        adapter = new UpdateListAdapter(activity, items, parent);
        listView.setAdapter(adapter);
    }

    public void setParent(ItemListController parent) {
        this.parent = parent;
    }

    public void updateItems(ArrayList items) {
        adapter.setItems(items);
    }

}
