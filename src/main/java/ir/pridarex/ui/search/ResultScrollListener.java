/*
 * Scroll listener that loads the next page once the last list row becomes visible.
 */
package ir.pridarex.ui.search;

import android.widget.AbsListView;

class ResultScrollListener implements AbsListView.OnScrollListener {
	final SearchResult screen;

	ResultScrollListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!screen.loadingMore && screen.canLoadMore) {
				// canLoadMore is cleared before loading so repeated scroll callbacks at the bottom
				// start only one request; refreshResults sets it back.
				screen.canLoadMore = false;
				screen.loadNextPage(0);

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
