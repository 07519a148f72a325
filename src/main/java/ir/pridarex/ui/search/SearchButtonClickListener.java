/*
 * Search button handler; it runs the same delayed search as the keyboard search action.
 */
package ir.pridarex.ui.search;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
	final SearchResult screen;

	SearchButtonClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.performSearch();
	}
}
