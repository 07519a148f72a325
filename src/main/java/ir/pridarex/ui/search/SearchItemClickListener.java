/*
 * Suggestion click handler: picking an entry from the autocomplete dropdown starts a search with
 * the input's current text.
 */
package ir.pridarex.ui.search;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchResult screen;

	SearchItemClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		screen.performSearch();
	}
}
