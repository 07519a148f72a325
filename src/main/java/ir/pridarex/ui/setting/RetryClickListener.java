/*
 * Retry click for TabsViewFragment: fetches the next page when items are held, else reruns the
 * first load, both at count 0.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final TabsViewFragment owner;

    RetryClickListener(TabsViewFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        if (owner.items.size() > 0) {
            owner.loadMoreItems(0);
        } else {
            owner.loadItems(0);
        }
    }
}
