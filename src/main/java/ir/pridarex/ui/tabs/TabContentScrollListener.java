/*
 * Scroll listener that drives paging for TabContentFragment by watching for the moment the last
 * row becomes visible.
 */
package ir.pridarex.ui.tabs;

import android.widget.AbsListView;

class TabContentScrollListener implements AbsListView.OnScrollListener {
    final TabContentFragment fragment;

    TabContentScrollListener(TabContentFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is asked for once the last row shows, as in EndlessScrollListener.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && !fragment.endReached
                && fragment.ready) {
            // Cleared before loading because onScroll fires again and again while the bottom stays
            // visible; without this the same page would be requested repeatedly. refreshList sets
            // it back.
            fragment.ready = false;
            fragment.loadNextPage(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
