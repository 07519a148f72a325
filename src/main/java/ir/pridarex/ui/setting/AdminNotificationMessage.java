/*
 * Shows an admin notification message. Its title and message come from the launching intent's
 * extras under Constants.titleKey and Constants.messageKey, and the close button is wired to
 * AdminNotificationCloseListener.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

public class AdminNotificationMessage extends Activity {

	TextView titleView, messageView;
	Button closeButton;
	Activity activity;

	private void setCloseClickListener() {
		closeButton.setOnClickListener(new AdminNotificationCloseListener(this));
	}

	private void initViews(Bundle extras) {

		// Assigned first, because the GigUtils calls below read it.
		activity = this;

		closeButton = (Button) findViewById(R.id.admin_notification_message_dialog_close);
		titleView = (TextView) findViewById(R.id.admin_notification_message_dialog_title);
		messageView = (TextView) findViewById(R.id.admin_notification_message_dialog_message);

		titleView.setBackgroundColor(activity.getResources().getColor(R.color.main_tab_title_background_color));

		closeButton.setTypeface(GigUtils.getAppTypeface(activity));
		closeButton.setTextSize(Constants.messageTextSize);

		titleView.setTypeface(GigUtils.getAppTypeface(activity));
		titleView.setTextSize(Constants.messageTextSize);

		messageView.setTypeface(GigUtils.getAppTypeface(activity));
		messageView.setTextSize(Constants.messageTextSize);

		// With no extras, both views keep the text from the layout.
		if (extras != null) {
			String title = extras.getString(Constants.titleKey);
			String message = extras.getString(Constants.messageKey);

			titleView.setText(title);
			messageView.setText(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_notification_message_dialog);

		// Must run before setCloseClickListener, because closeButton is only looked up here.
		initViews(getIntent().getExtras());
		setCloseClickListener();
	}

	@Override
	protected void onStart() {
		// Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);

		super.onStart();
	}

	@Override
	protected void onStop() {

		// Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);

		super.onStop();
	}
}
