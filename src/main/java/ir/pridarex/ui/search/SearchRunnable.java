/*
 * Delayed search task that resets paging state, clears the shown list, sets the title from the
 * query and loads the first page; exceptions are printed and swallowed.
 */
package ir.pridarex.ui.search;

import ir.pridarex.R;

import java.util.ArrayList;

class SearchRunnable implements Runnable {
	final SearchResult screen;

	SearchRunnable(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			screen.pageOffset = 0;
			screen.canLoadMore = true;
			screen.loadingMore = true;
			ArrayList resultItems = new ArrayList();
			screen.resultItems = resultItems;
			// The controller exists only after a non-empty first page was shown, so this check
			// skips clearing a list that was never bound.
			if (screen.listController != null)
				screen.listController.updateItems(resultItems);
			screen.searchQuery = screen.searchInput.getText().toString();
			// An empty query shows the default search title instead of a blank header.
			if (screen.searchQuery.length() == 0)
				screen.titleView.setText(screen.getString(R.string.search_interface_title));
			else
				screen.titleView.setText(screen.searchQuery);
			screen.loadFirstPage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
