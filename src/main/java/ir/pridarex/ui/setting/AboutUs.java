/*
 * Fetches the about text through AboutUsTask and renders it as HTML, with a no-network panel and a
 * spinner as fallbacks. onStart begins a load with retry count 0 each time the screen becomes
 * visible. The task reports back through onAboutText, which either fills the text view or reloads
 * until the reported count reaches 4. The content scroll view and the no-network panel share the
 * screen, and every load or result path sets both of their visibilities, so only one of them
 * shows.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.listener.AboutTextListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.AboutUsTask;

/**
 * Shows the about text fetched by AboutUsTask. This activity is the task's AboutTextListener, so
 * every result comes back through onAboutText.
 */
public class AboutUs extends Activity implements AboutTextListener {

	ImageButton backButton, retryButton;
	TextView titleView, noNetworkText, aboutText;
	ProgressBar progressBar;
	RelativeLayout headerLayout;
	ScrollView contentScroll;
	LinearLayout noNetworkLayout;
	/**
	 * Set to this in onCreate before initViews runs. The GigUtils calls below depend on that
	 * order, since the field is null until then.
	 */
	Activity activity;

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.app_iran_main_back);
		titleView = (TextView) findViewById(R.id.app_iran_main_title);
		headerLayout = (RelativeLayout) findViewById(R.id.app_iran_main_header_relative);
		contentScroll = (ScrollView) findViewById(R.id.app_iran_main_content);
		progressBar = (ProgressBar) findViewById(R.id.app_iran_main_please_wait);
		// Tints the indeterminate spinner with the main tab title color.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color),
				android.graphics.PorterDuff.Mode.SRC_IN);
		noNetworkLayout = (LinearLayout) findViewById(R.id.app_iran_main_no_network_linear);
		noNetworkText = (TextView) findViewById(R.id.app_iran_main_no_network_tv);
		retryButton = (ImageButton) findViewById(R.id.app_iran_main_no_network_btn);
		aboutText = (TextView) findViewById(R.id.app_iran_main_about_us_txt);

		// Lets links in the HTML set by onAboutText respond to taps.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		titleView.setTypeface(GigUtils.getAppTypeface(this));
		titleView.setTextSize(Constants.headerTextSize);

		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		aboutText.setTypeface(GigUtils.getAppTypeface(activity));
		aboutText.setTextSize(Constants.buttonTextSize);

		// Supplies the pixel heights applied to the header and the no-network panel.
		ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);

		GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(), true);
		GigUtils.setViewHeight(activity, noNetworkLayout, colorValue.getNoNetworkHeight(), false);

		// Both listeners receive this activity.
		setRetryClickListener();
		setBackClickListener();
	}

	private void setRetryClickListener() {
		retryButton.setOnClickListener(new AboutUsClickListener(this));
	}

	private void setBackClickListener() {
		backButton.setOnClickListener(new AboutUsCloseListener(this));
	}

	/**
	 * retryNo is handed to the task and comes back in onAboutText, where it caps automatic reloads.
	 * When downloads are not allowed, the no-network panel replaces the content and the spinner is
	 * hidden.
	 */
	public void loadData(int retryNo) {
		// Checked on every call, including reloads from onAboutText. A reload after connectivity
		// is lost therefore shows the no-network panel instead of starting another task.
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			contentScroll.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);
			AboutUsTask task = new AboutUsTask();
			task.configure(activity, retryNo);
			// The callback must be set before execute, or the result never reaches onAboutText.
			task.callback = this;
			task.execute("");

			// Shown after execute. onAboutText hides it whatever the result, and a reload shows it
			// again.
			progressBar.setVisibility(View.VISIBLE);
		} else {
			contentScroll.setVisibility(View.INVISIBLE);
			noNetworkText.setText( activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAboutText(String response, int retryNo) {
		progressBar.setVisibility(View.INVISIBLE);
		// A null response means the fetch failed.
		if (response != null) {
			contentScroll.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			aboutText.setText(Html.fromHtml(response));
		} else {
			// Retry cap: a reported retryNo of 0 to 3 reloads with that same value. At 4 or above,
			// the panel shows error_and_retry in place of the content.
			if (retryNo < 4) {
				loadData(retryNo);
			} else {
				noNetworkText.setText( activity.getResources().getString(R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				contentScroll.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);

		activity = this;
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the screen refetches from a retry count of 0.
		loadData(0);

		// Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {

		// Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);

		super.onStop();
	}

}
