/*
 * Retry click for Favorite: loads the next page if items exist, otherwise the first load, both
 * with argument 0.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class FavoriteRetryListener implements View.OnClickListener {
    final Favorite owner;

    FavoriteRetryListener(Favorite favorite) {
        this.owner = favorite;
    }

    public void onClick(View view) {
        if (owner.items.size() > 0) {
            owner.loadMore(0);
        } else {
            owner.loadData(0);
        }
    }
}
