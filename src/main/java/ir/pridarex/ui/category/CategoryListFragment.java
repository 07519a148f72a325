/*
 * Shows one tab's category list. onStart calls loadData, which either shows the cached items again
 * or starts a CategoriesTask for the tab index read from the fragment arguments. The task calls
 * back onCategories, which stores and shows the list, retries the request, or shows the error
 * layout with its retry button. Visibility is switched so that the list and the no-network layout
 * are not shown together, and the progress bar is shown only while a request is running.
 */
package ir.pridarex.ui.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.SimpleListController;
import ir.pridarex.listener.CategoriesListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.CategoriesTask;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment implements CategoriesListener {
	ImageButton retryButton;
	ProgressBar progressBar;

	Activity activity;
	/**
	 * Cached result of the last successful load; while it is non-empty, loadData shows it again
	 * instead of fetching.
	 */
	ArrayList items = new ArrayList();

	ListView listView;
	SimpleListController controller;
	TextView noNetworkView;
	LinearLayout noNetworkLayout;
	int tabIndex;

	private void setupRetryButton() {
		retryButton.setOnClickListener(new CategoryRetryListener(this));
	}

	private void initViews(View view) {
		activity = getActivity();

		listView = (ListView) view.findViewById(R.id.category_list);
		progressBar = (ProgressBar) view.findViewById(R.id.category_please_wait);
		progressBar
				.getIndeterminateDrawable()
				.setColorFilter(
						this.getResources().getColor(
								R.color.main_tab_title_background_color),
						android.graphics.PorterDuff.Mode.SRC_IN);

		noNetworkLayout = (LinearLayout) view.findViewById(R.id.category_no_network_linear);
		noNetworkView = (TextView) view
				.findViewById(R.id.category_no_network_tv);

		retryButton = (ImageButton) view.findViewById(R.id.category_no_network_btn);

		// Set View Fonts Size
		noNetworkView.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkView.setTextSize(Constants.dialogTextSize);

		ColorValue viewSizes = GigUtils.getGridLayoutConfig(activity);
		GigUtils.setViewHeight(activity, noNetworkLayout, viewSizes.getNoNetworkHeight(),
				false);

		setupRetryButton();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category, container, false);
		// Expects arguments holding categoryTabId; MainCategoriesActivity sets 0 or 1 for each
		// page, and the value is passed on to CategoriesTask.
		tabIndex = getArguments().getInt("categoryTabId");

		initViews(view);

		return view;
	}

	public void showItems(ArrayList loadedItems) {

		try {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			// A new controller is built on every call, so the adapter is rebound from the given
			// list each time.
			controller = new SimpleListController(activity, loadedItems, listView);
			controller.bindAdapter();
			progressBar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCategories(ArrayList loadedItems, int repeatNumber) {
		progressBar.setVisibility(View.INVISIBLE);

		// A null result means the request failed; a non-null list, even an empty one, replaces the
		// cache.
		if (loadedItems != null) {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			this.items = loadedItems;

			showItems(this.items);
		} else {
			// The repeat number comes back from the task: a failure reported with 3 starts another
			// request, while 4 shows error_and_retry with the retry button.
			if (repeatNumber < 4) {
				loadData(repeatNumber);
			} else {
				noNetworkView.setText(activity.getResources().getString(
						R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}

		}

	}

	public void loadData(int numberOfRepetition) {

		// When no connection is allowed for list loading, nothing is fetched and the No_Network
		// message and retry button are shown instead.
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (items.size() == 0) {
				listView.setVisibility(View.VISIBLE);
				noNetworkLayout.setVisibility(View.INVISIBLE);

				CategoriesTask categoriesTask = new CategoriesTask();
				categoriesTask.listener = this;
				categoriesTask.configure(activity, tabIndex, numberOfRepetition);
				categoriesTask.execute("");

				progressBar.setVisibility(View.VISIBLE);
			} else {
				showItems(items);
			}
		} else {

			listView.setVisibility(View.INVISIBLE);
			noNetworkView.setText(activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onStart() {
		// Runs on every start, so returning to the tab either redisplays cached items or tries a
		// failed load again.
		loadData(0);
		super.onStart();
	}
}
