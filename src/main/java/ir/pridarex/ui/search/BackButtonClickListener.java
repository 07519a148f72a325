/*
 * Back button click handler that delegates to closeScreen, which finishes the search activity.
 */
package ir.pridarex.ui.search;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
	final SearchResult screen;

	BackButtonClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.closeScreen();
	}
}
