package ir.pridarex.ui.category;

import android.view.View;

/**
 * Listener of SelectedCategory in which the retry button is handled. By
 * pressing on retryButton data load from server once again.
 */
class SelectedCategoryRetryListener implements View.OnClickListener {

	final SelectedCategory category;

	SelectedCategoryRetryListener(SelectedCategory category) {
		this.category = category;
	}

	@Override
	public void onClick(View view) {
		// When items are already loaded, retry continues paging from the current size and keeps
		// what is shown.
		if (category.items.size() > 0) {
			category.loadMore(0);
		} else {
			category.loadData(0);
		}
	}
}
