/*
 * Watches a search field for its SearchResult screen. Only onTextChanged acts, and it ignores the
 * new text and the changed range.
 */
package ir.pridarex.ui.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks for query suggestions each time the search text changes.
 */
class SearchTextWatcher implements TextWatcher {
	final SearchResult screen;

	SearchTextWatcher(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		screen.loadSuggestions(0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
