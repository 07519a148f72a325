/*
 * Retry button handler: with results already held it fetches the next page, otherwise it restarts
 * the first page.
 */
package ir.pridarex.ui.search;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final SearchResult screen;

	RetryClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if (screen.resultItems.size() > 0)
			screen.loadNextPage(0);
		else
			screen.loadFirstPage(0);
	}
}
