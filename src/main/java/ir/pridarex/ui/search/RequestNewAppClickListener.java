/*
 * Request button handler: a logged-in user gets the request dialog at once, anyone else a sign-in
 * dialog.
 */
package ir.pridarex.ui.search;

import android.view.View;

import ir.pridarex.util.GigUtils;

class RequestNewAppClickListener implements View.OnClickListener {
	final SearchResult screen;

	RequestNewAppClickListener(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if (GigUtils.isUserLoggedIn(screen.activity))
			screen.showRequestDialog();
		else {
			// The 10 passed here is the value onActivityResult checks before opening the request
			// dialog for a user who is now logged in.
			screen.signInDialog = GigUtils.createSignInDialog(screen.activity, 10, -1L);
			screen.signInDialog.show();
		}
	}
}
