/*
 * Starts Favorite's next-page load when the list is scrolled so its last row is visible.
 */
package ir.pridarex.ui.setting;

import android.widget.AbsListView;

class FavoriteScrollListener implements AbsListView.OnScrollListener {
    final Favorite owner;

    FavoriteScrollListener(Favorite favorite) {
        this.owner = favorite;
    }

    public void onScroll(AbsListView absListView, int firstVisibleItems, int visibleItemCount, int totalItemCount) {
        // Requests only while canLoadMore is true and endReached is false.
        if (firstVisibleItems + visibleItemCount == totalItemCount && !owner.endReached && owner.canLoadMore) {
            // Cleared before loadMore so repeated scroll callbacks at the bottom do not call it
            // again while the flag stays false.
            owner.canLoadMore = false;
            owner.loadMore(0);
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int i) {
    }
}
