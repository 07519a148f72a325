/*
 * Starts TabsViewFragment's next-page load when the last list row becomes visible, unless
 * allLoaded is set or canLoadMore is false.
 */
package ir.pridarex.ui.setting;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
    final TabsViewFragment owner;

    ScrollLoadListener(TabsViewFragment fragment) {
        this.owner = fragment;
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount && !owner.allLoaded.booleanValue() && owner.canLoadMore.booleanValue()) {
            // Cleared before the call; refreshItems sets it true again once a page arrives, so one
            // bottom scroll sends one request.
            owner.canLoadMore = Boolean.valueOf(false);
            owner.loadMoreItems(0);
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int i) {
    }
}
