/*
 * Lists the current user's downloads read from DownloadDao and keeps that list current while the
 * screen is in the foreground. The list, its view, its adapter and the activity sit in static
 * fields, so the static refreshList can rebuild the items from the database and push them into the
 * adapter without a reference to the instance. onResume registers the receiver and builds a fresh
 * adapter, and onPause unregisters it, so broadcasts are received only between those two calls.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.WideListController;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.EventInfo;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadUiHelper;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class Download extends Activity {

	ImageButton backButton, emptyButton;
	TextView titleView, noHistoryText;
	RelativeLayout headerLayout;
	/**
	 * Static fields point at the most recently created Download screen and, being static, stay
	 * reachable after it is destroyed.
	 */
	static ListView listView;
	static ArrayList downloadList = new ArrayList();
	static WideListController adapter;
	public static Dialog alertDialog, dialog;
	static Activity activity;

	/**
	 * Precondition: onCreate and onResume must have run, because activity and adapter are assigned
	 * there. Before that, adapter is null.
	 */
	public static void refreshList() {
		downloadList = buildDownloadList();
		adapter.updateItems(downloadList);
	}

	/**
	 * Created with this activity when the instance is constructed and reused across every register
	 * and unregister pair.
	 */
	private BroadcastReceiver receiver = new DownloadReceiver(this);

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.download_back);
		emptyButton = (ImageButton) findViewById(R.id.download_empty_list);
		titleView = (TextView) findViewById(R.id.download_title);
		listView = (ListView) findViewById(R.id.download_list);
		headerLayout = (RelativeLayout) findViewById(R.id.download_header_relative);
		noHistoryText = (TextView) findViewById(R.id.download_no_history);

		noHistoryText.setTypeface(GigUtils.getAppTypeface(activity));
		noHistoryText.setTextSize(Constants.menuTextSize);

		titleView.setTypeface(GigUtils.getAppTypeface(this));
		titleView.setTextSize(Constants.headerTextSize);

		ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);
		GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(), true);

		configureEmptyState();
		setBackClickListener();
		setEmptyClickListener();
	}

	private void configureEmptyState() {
	}

	private void setBackClickListener() {
		backButton.setOnClickListener(new DownloadCloseListener(this));
	}

	private void setEmptyClickListener() {
		emptyButton.setOnClickListener(new DownloadDialogListener(this));
	}

	private static ArrayList buildDownloadList() {

		// Queries by the current user id. Each EventInfo becomes one OrderSummary, in the same
		// order.
		ArrayList<EventInfo> eventInfos = DownloadDao.getDownloadsByUser(activity, GigUtils.getCurrentUserId(activity));

		ArrayList<OrderSummary> items = new ArrayList<OrderSummary>();
		for (EventInfo eventInfo : eventInfos) {
			OrderSummary order = new OrderSummary();
			// getEndAt feeds both the order id and the download-percent lookup below, so both are
			// keyed by the same value.
			order.setOrderId(eventInfo.getEndAt());
			order.setLabel(eventInfo.getIconUrl());
			order.setIcon(eventInfo.getTagline());
			order.setRating(-1f);
			order.setTotal(eventInfo.getPageCount());
			order.setStatus(DownloadUiHelper.getDownloadPercent(activity, eventInfo.getEndAt()));
			order.setPackageName(eventInfo.getTypeCode());
			order.setVersionCode(eventInfo.getRetryCount());
			items.add(order);
		}

		return items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);

		activity = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static list. The next onResume rebuilds it from the database anyway.
		downloadList.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listens for broadcasts carrying this action string.
		registerReceiver(receiver, new IntentFilter(
				"gig.updateProgress.receiver"));

		// Remove EmptyMessage
		noHistoryText.setVisibility(View.INVISIBLE);

		// On Resume refresh the entire downloadList to notify data change
		downloadList = buildDownloadList();

		// A new adapter is created on every resume and replaces the static one that refreshList
		// updates.
		adapter = new WideListController(activity, downloadList, listView);

		adapter.bindAdapter();

		// Shows noHistoryText, hidden above, when the rebuilt list is empty.
		try {
			if (downloadList != null) {
				if (downloadList.size() == 0) {
					noHistoryText.setVisibility(View.VISIBLE);
				}
			} else {
				noHistoryText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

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
