/*
 * Loads more comments on AppDetail when the list reaches its last row, but only once app info
 * exists.
 */
package ir.pridarex.ui.appdetail;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
    final AppDetail appDetail;

    ScrollLoadListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // canLoadMore is cleared before the load, so repeated scroll callbacks at the bottom start
        // no other load until it is reset. listEnded blocks all further loads.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !this.appDetail.listEnded && this.appDetail.canLoadMore && this.appDetail.appInfo != null) {
            this.appDetail.canLoadMore = false;
            this.appDetail.loadMoreComments(0);
        }
    }
}
