/*
 * Send handler for the request dialog: with a non-empty app name it stores the name, a fixed title
 * and description on the screen, sends the request and closes the dialog; an empty name only shows
 * a warning.
 */
package ir.pridarex.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.util.Constants;

class SendRequestClickListener implements View.OnClickListener {
	private final EditText nameInput;
	final SearchResult screen;

	SendRequestClickListener(SearchResult screen, EditText nameInput) {
		this.screen = screen;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(View v) {
		if (nameInput.getText().toString().length() != 0) {
			// These fields must be set before sendRequestNewApp, which reads them and reuses them
			// on each retry.
			screen.requestAppName = nameInput.getText().toString();
			screen.requestTitle = screen.activity.getString(R.string.request_new_app_title_String);
			screen.requestDescription = Constants.codeFour;
			screen.sendRequestNewApp(0);
			screen.requestDialog.dismiss();
		} else {
			Toast.makeText(screen.activity, screen.activity.getString(R.string.request_new_app_no_app_name_entered_String), Toast.LENGTH_LONG).show();
		}
	}
}
