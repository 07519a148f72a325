package ir.pridarex.ui.category;

import android.view.View;

/**
 * Listener of CategoryListFragment in which the retry button is handled. By
 * pressing on retryButton data load from server once again.
 */
class CategoryRetryListener implements View.OnClickListener {

	final CategoryListFragment fragment;
	
	CategoryRetryListener(CategoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Retry restarts loading with repeat number 0. Items already fetched are shown again
		// without a request.
		fragment.loadData(0);
	}
}
