/*
 * Cancel button handler for the request dialog; it dismisses the dialog without sending anything.
 */
package ir.pridarex.ui.search;

import android.view.View;

class CancelRequestClickListener implements View.OnClickListener {
	final SearchResult screen;

	CancelRequestClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.requestDialog.dismiss();
	}
}
