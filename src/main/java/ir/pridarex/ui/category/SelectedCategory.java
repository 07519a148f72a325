/*
 * Shows the apps of one category, named and identified by intent extras, in a paged list. onStart
 * calls loadData, which either shows cached items or starts a first-page CategoryAppsTask;
 * scrolling to the bottom calls loadMore for the next page at offset items.size(). Both requests
 * report to onCategoryApps, which appends the page and then builds the list on a first load or
 * updates the adapter on a load-more, retrying failed requests. endReached, canLoadMore and
 * previousSize are shared with the scroll listener to stop duplicate or pointless page requests.
 */
package ir.pridarex.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.CategoryAppsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.CategoryAppsTask;

import java.util.ArrayList;

public class SelectedCategory extends Activity implements CategoryAppsListener {
	ImageButton backButton;
	ImageButton retryButton;
	ProgressBar progressBar;

	ListView listView;
	RelativeLayout headerLayout;
	LinearLayout noNetworkLayout;

	ReportListController controller;
	/**
	 * All loaded items in order; each successful page is appended, and the list size is the offset
	 * of the next request.
	 */
	ArrayList items = new ArrayList();
	Activity activity;

	long categoryId;
	TextView titleView;
	TextView noNetworkView;
	TextView noResultView;
	String categoryName = "";

	// This is set to true when a load-more request returns less than a full
	// page of items
	Boolean endReached = false;
	// This is number of loaded items before the last load-more request
	int previousSize = 0;
	/**
	 * Cleared by the scroll listener before each loadMore and set again by refreshItems or by
	 * loadData's cached branch, so only one scroll-triggered request runs at a time.
	 */
	Boolean canLoadMore = true;

	private void readIntentExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				// Without extras the name stays empty and categoryId stays 0; titleView is written
				// here, so initViews must run before this method.
				categoryName = extras.getString(Constants.catTitleKey);
				categoryId = extras.getLong(Constants.catIdKey);
				titleView.setText(categoryName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.selected_category_back);
		titleView = (TextView) findViewById(R.id.selected_category_title);
		headerLayout = (RelativeLayout) findViewById(R.id.selected_category_header_relative);
		listView = (ListView) findViewById(R.id.selected_category_list);
		noNetworkLayout = (LinearLayout) findViewById(R.id.selected_category_no_network_linear);
		noNetworkView = (TextView) findViewById(R.id.selected_category_no_network_tv);
		noResultView = (TextView) findViewById(R.id.selected_category_no_result_tv);
		retryButton = (ImageButton) findViewById(R.id.selected_category_no_network_btn);
		progressBar = (ProgressBar) findViewById(R.id.selected_category_please_wait);
		progressBar
				.getIndeterminateDrawable()
				.setColorFilter(
						this.getResources().getColor(
								R.color.main_tab_title_background_color),
						android.graphics.PorterDuff.Mode.SRC_IN);

		titleView.setTypeface(GigUtils
				.getAppTypeface(this));
		titleView.setTextSize(Constants.headerTextSize);

		noNetworkView.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkView.setTextSize(Constants.dialogTextSize);
		noResultView.setTypeface(GigUtils.getAppTypeface(activity));
		noResultView.setTextSize(Constants.menuTextSize);

		ColorValue viewSizes = GigUtils.getGridLayoutConfig(activity);

		GigUtils.setViewHeight(activity, headerLayout, viewSizes.getHeaderHeight(), true);

		GigUtils.setViewHeight(activity, noNetworkLayout, viewSizes.getNoNetworkHeight(),
				false);
		// Starts hidden; only showItems and refreshItems show it, when the list is empty.
		noResultView.setVisibility(View.GONE);
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new SelectedCategoryBackListener(this));
	}

	private void setupRetryButton() {
		retryButton.setOnClickListener(new SelectedCategoryRetryListener(this));
	}

	/**
	 * this function sets up the ListView's scroll handler to load more items
	 * in it
	 */
	private void setupScrollListener() {
		listView.setOnScrollListener(new SelectedCategoryScrollListener(this));
	}

	public void showItems() {
		listView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);

		// An empty result shows the no-result text instead of a list and installs no scroll
		// listener, so scrolling cannot start a load-more.
		if (items.size() != 0) {
			controller = new ReportListController(activity, items, listView);
			controller.bindAdapter();
			setupScrollListener();
			noResultView.setVisibility(View.GONE);
		} else {
			noResultView.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * this function loads the first items of the category and calls showItems
	 * to show loaded items
	 */
	public void loadData(int numberOfRepetition) {
		// First check if connection is available and if it should be loaded
		// on Wifi or Mobile
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			// With items cached, the paging flags are reset and the list is redrawn without a
			// request.
			if (items.size() == 0) {
				CategoryAppsTask categoryAppsTask = new CategoryAppsTask();
				categoryAppsTask.configure(
						activity,
						LoadMode.FIRST_TIME_GET_DATA,
						categoryId, items.size(),
						numberOfRepetition);
				categoryAppsTask.listener = this;
				categoryAppsTask.execute("");
				progressBar.setVisibility(View.VISIBLE);
			} else {
				endReached = false;
				canLoadMore = true;
				showItems();
			}
		} else {
			noNetworkView.setText(activity.getResources().getString(R.string.No_Network));
			listView.setVisibility(View.INVISIBLE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.INVISIBLE);

			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCategoryApps(ArrayList itemsLoaded, LoadMode loadMode,
			int repeatNumber) {
		progressBar.setVisibility(View.INVISIBLE);

		if (itemsLoaded != null) {
			// Pages are appended, so load-more results extend the list rather than replace it.
			if (items != null)
				items.addAll(itemsLoaded);
			else
				items = itemsLoaded;

			if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
				showItems();
			} else {
				refreshItems();
			}
		} else {
			// A null result is a failed request, which is sent again in the same mode; a failure
			// reported with repeat number 4 ends the retries.
			if (repeatNumber < 4) {
				if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA))
					loadData(repeatNumber);
				else
					loadMore(repeatNumber);
			} else {
				// A failed first load shows the error layout with its retry button, while a failed
				// load-more keeps the list on screen and only shows a toast.
				if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
					noNetworkView.setText(activity.getResources().getString(
							R.string.error_and_retry));
					noNetworkLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	public void refreshItems() {
		listView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);

		if (items.size() != 0) {
			// Relies on the controller that showItems built for the first page.
			controller.updateItems(items);
			noResultView.setVisibility(View.GONE);
		} else {
			noResultView.setVisibility(View.VISIBLE);
		}

		// Less than a full page was returned, so there is nothing more to load
		if (endReached == false && items.size() < previousSize
				+ Constants.defaultPageSize) {
			// For example, with previousSize 20 and defaultPageSize 10, a total of 27 items (7
			// new) is below 30, so paging stops; a total of exactly 30 keeps it open.
			endReached = true;
		}
		// Lets the scroll listener request the next page again.
		canLoadMore = true;
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void loadMore(int numberOfRepetition) {

		// First check if connection is available and if it should be loaded
		// on Wifi or Mobile
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			noNetworkLayout.setVisibility(View.INVISIBLE);
			// Recorded before the request so that refreshItems can tell how many items this page
			// added.
			previousSize = items.size();

			CategoryAppsTask categoryAppsTask = new CategoryAppsTask();
			// The offset sent is the current item count, so the next page starts after the last
			// loaded item.
			categoryAppsTask.configure(activity, LoadMode.END_OF_SCROLL_GET_DATA,
					categoryId, items.size(), numberOfRepetition);
			categoryAppsTask.listener = this;
			categoryAppsTask.execute("");
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_category);

		// Set before initViews, which passes activity to the typeface and layout helpers.
		activity = this;

		initViews();
		readIntentExtras(getIntent());
		setupBackButton();
		setupRetryButton();
	}

	@Override
	protected void onStart() {

		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);

		// Runs on every start; cached items are redrawn without a new request.
		loadData(0);
	}

	@Override
	protected void onStop() {

		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();

	}

}
