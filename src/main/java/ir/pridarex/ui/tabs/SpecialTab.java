/*
 * Shows a list of special items in its own activity, loaded through a SpecialTask that reports
 * back to onSpecialItems. onCreate binds views and listeners once, and onStart calls loadList(0)
 * every time the activity becomes visible. items keeps the last non-empty result, so a restart
 * reshows it without a new request, even offline. A null result is retried through loadList while
 * the attempt value is below 4. onStart and onStop also start and stop activity tracking through
 * the EasyTracker analytics instance.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.SpecialTabAdapter;
import ir.pridarex.listener.SpecialItemsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.SpecialTask;

import java.util.ArrayList;

public class SpecialTab extends Activity implements SpecialItemsListener {

	ListView list;
	SpecialTabAdapter adapter;
	Activity activity;

	TextView title,noNetworkText,noResultText;
	LinearLayout mainLayout;
	ImageButton backButton;
	RelativeLayout headerLayout;
	ImageButton noNetworkButton;
	LinearLayout noNetworkLayout;
	ProgressBar progressBar;
	ArrayList items = new ArrayList();

	/**
	 * Sets activity to this first, because the typeface and size helpers below all take it. The
	 * no-result text starts hidden until showList decides.
	 */
	private void bindViews(){
		activity = this;
		backButton = (ImageButton) findViewById(R.id.special_tab_back);
		title = (TextView) findViewById(R.id.special_tab_title);
		headerLayout = (RelativeLayout) findViewById(R.id.special_tab_header_relative);
		mainLayout = (LinearLayout) findViewById(R.id.special_tab_main_lin);
		list = (ListView) findViewById(R.id.special_tab_list);
		noNetworkLayout = (LinearLayout) findViewById(R.id.special_tab_no_network_linear);
		noNetworkText = (TextView)findViewById(R.id.special_tab_no_network_tv);
		noResultText = (TextView)findViewById(R.id.special_tab_no_result_tv);
		noNetworkButton = (ImageButton) findViewById(R.id.special_tab_no_network_btn);
		progressBar = (ProgressBar) findViewById(R.id.special_tab_please_wait);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.main_tab_title_background_color),
				android.graphics.PorterDuff.Mode.SRC_IN);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.headerTextSize);
		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);
		noResultText.setTypeface(GigUtils.getAppTypeface(activity));
		noResultText.setTextSize(Constants.menuTextSize);
		ColorValue colors = GigUtils.getGridLayoutConfig(activity);
		// The grid config gives the header height and the
		// no-network panel height.
		GigUtils.setViewHeight(activity, headerLayout, colors.getHeaderHeight(), true);
		GigUtils.setViewHeight(activity, noNetworkLayout, colors.getNoNetworkHeight(), false);
		noResultText.setVisibility(View.INVISIBLE);
	}

	private void initExtras(){

	}

	private void setBackListener() {
		backButton.setOnClickListener(new CloseSpecialTabListener(this));
	}

	private void setRetryListener(){
		noNetworkButton.setOnClickListener(new SpecialTabRetryListener(this));
	}

	/**
	 * Both branches leave the main layout and the list visible. An empty list shows the no-result
	 * text and sets no adapter, so the list keeps whatever adapter it already had.
	 */
	public void showList(){
		mainLayout.setVisibility(View.VISIBLE);
		list.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);
		if (items.size() != 0){
			adapter = new SpecialTabAdapter(activity,items);
			list.setAdapter(adapter);
			noResultText.setVisibility(View.INVISIBLE);
		}
		else {
			noResultText.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void loadList(int attempt){
		if (items.size() > 0 || GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)){			
			// Only a non-empty list counts as cached, and it is shown even offline. An empty one,
			// even from a successful load, starts a new request on every call.
			if (items.size() > 0) showList();
			else {
				SpecialTask task = new SpecialTask();
				task.setup(activity, attempt);
				task.callback = this;
				task.execute("");
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		else {
			// The text is reset to No_Network here because onSpecialItems may have left the error
			// text in the same view.
			noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.INVISIBLE);
			list.setVisibility(View.INVISIBLE);}
	}

	/**
	 * Runs with the SpecialTask result. Any non-null list, even an empty one, replaces items.
	 */
	@Override
	public void onSpecialItems(ArrayList result,int attempt) {
		progressBar.setVisibility(View.INVISIBLE);
		if (result != null){
			items = result;
			showList();
		}
		else {
			// Retries reuse the attempt value passed back by the task. From 4 on, the
			// error_and_retry text replaces the list.
			if (attempt < 4) loadList(attempt);
			else {
				noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_tab);
		bindViews();
		initExtras();
		setBackListener();
		setRetryListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so coming back to the activity requests again
		// whenever the cached list is empty.
		loadList(0);
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

}
