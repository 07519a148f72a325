/*
 * Loads the next page of developer apps when the list has been scrolled to its last row.
 */
package ir.pridarex.ui.appdetail;

import android.widget.AbsListView;

class DeveloperAppsScrollListener implements AbsListView.OnScrollListener {
    final DeveloperApps developerApps;

    DeveloperAppsScrollListener(final DeveloperApps developerApps) {
        this.developerApps = developerApps;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible item 10 plus 5 visible equals a total of 15, so the last row is
        // on screen. canLoad is cleared before loading, so later scroll callbacks start no second
        // load until canLoad is set again.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !this.developerApps.endReached && this.developerApps.canLoad) {
            this.developerApps.canLoad = false;
            this.developerApps.loadMoreApps(0);
        }
    }
}
