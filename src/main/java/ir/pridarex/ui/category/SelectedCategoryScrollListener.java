package ir.pridarex.ui.category;

import android.widget.AbsListView;

/**
 * Scroll listener of SelectedCategory's list which loads more items when the
 * end of the list is reached.
 */
class SelectedCategoryScrollListener implements AbsListView.OnScrollListener {

	final SelectedCategory category;
	
	SelectedCategoryScrollListener(SelectedCategory category) {
		this.category = category;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Check if loading has ended, otherwise loadMore() will call many
		// times
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !category.endReached && category.canLoadMore) {
			category.canLoadMore = false;
			category.loadMore(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
