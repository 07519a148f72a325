/*
 * Keyboard action handler: the search action key starts a search and is reported as consumed,
 * while any other action returns false so default handling still runs.
 */
package ir.pridarex.ui.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final SearchResult screen;

	EditorActionListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			screen.performSearch();
			handled = true;
		}
		return handled;
	}
}
