/*
 * Shows a paged list of the user's favorites fetched with FavoritesTask, with a no-network panel,
 * an empty-list message and a spinner sharing the screen. onCreate triggers the first-page fetch,
 * and later pages are requested through loadMore. Both kinds of fetch report to onUserApps with
 * their LoadMode. A first page goes to showList, which builds a new adapter. A later page is
 * appended to items and pushed to the existing adapter by refreshList. Failed fetches retry while
 * the reported retryNo is below 4, then show the error either as the panel or, for later pages, as
 * a toast.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.UserAppsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.FavoritesTask;

import java.util.ArrayList;

/**
 * Paged favorites list. loadData fetches the first page and loadMore fetches later ones, both
 * answered in onUserApps. Fetched pages accumulate in items.
 */
public class Favorite extends Activity implements UserAppsListener {

	ImageButton backButton, retryButton;
	TextView titleView, noNetworkText, emptyText;
	ProgressBar progressBar;
	RelativeLayout headerLayout;
	ListView listView;
	LinearLayout noNetworkLayout;
	Activity activity;
	ReportListController adapter;
	/**
	 * Holds every page fetched so far. Its size is the offset sent with the next request.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Paging flags. refreshList sets endReached once a later page comes back short, and
	 * canLoadMore is set back to true after each later-page result or final failure. loadData
	 * resets both when items already exist.
	 */
	Boolean endReached = false, canLoadMore = true;
	/**
	 * Item count just before the latest loadMore, which refreshList uses to judge whether that
	 * page was full.
	 */
	int loadedCount = 0;

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.favorite_back);
		titleView = (TextView) findViewById(R.id.favorite_title);
		listView = (ListView) findViewById(R.id.favorite_list);
		headerLayout = (RelativeLayout) findViewById(R.id.favorite_header_relative);
		progressBar = (ProgressBar) findViewById(R.id.favorite_please_wait);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color),
				android.graphics.PorterDuff.Mode.SRC_IN);
		noNetworkLayout = (LinearLayout) findViewById(R.id.favorite_no_network_linear);
		noNetworkText = (TextView) findViewById(R.id.favorite_no_network_tv);
		emptyText = (TextView) findViewById(R.id.favorite_empty_tv);
		retryButton = (ImageButton) findViewById(R.id.favorite_no_network_btn);

		titleView.setTypeface(GigUtils.getAppTypeface(this));
		titleView.setTextSize(Constants.headerTextSize);

		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		emptyText.setTypeface(GigUtils.getAppTypeface(activity));
		emptyText.setTextSize(Constants.menuTextSize);

		ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);

		GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(), true);
		GigUtils.setViewHeight(activity, noNetworkLayout, colorValue.getNoNetworkHeight(), false);

		setRetryClickListener();
		setBackClickListener();
	}

	private void setRetryClickListener() {
		retryButton.setOnClickListener(new FavoriteRetryListener(this));
	}

	private void setBackClickListener() {
		backButton.setOnClickListener(new FavoriteCloseListener(this));
	}

	private void setScrollListener() {
		listView.setOnScrollListener(new FavoriteScrollListener(this));
	}

	/**
	 * Builds a new adapter over items on each call and only then attaches the scroll listener. An
	 * empty list therefore gets no scroll handling and shows emptyText instead.
	 */
	public void showList() {

		try {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			if (items.size() != 0) {
				adapter = new ReportListController(activity, items, listView);
				adapter.bindAdapter();
				setScrollListener();
				emptyText.setVisibility(View.INVISIBLE);
			} else {
				emptyText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches only when nothing is loaded yet. With items present it resets the paging flags and
	 * shows the existing list again. Offline with no items, the no-network panel replaces the
	 * list; offline with items, a toast appears and the list stays.
	 */
	public void loadData(int retryNo) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {

			if (items == null) {
				items = new ArrayList();
			}

			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);

			if (items.size() == 0) {
				FavoritesTask task = new FavoritesTask();
				// The offset items.size() is always 0 on this path.
				task.configure(activity, LoadMode.FIRST_TIME_GET_DATA,
						GigUtils.getCurrentUserId(activity),
						GigUtils.getCurrentUserToken(activity), items.size(), retryNo);
				task.listener = this;
				task.execute("");

				progressBar.setVisibility(View.VISIBLE);
			} else {
				endReached = false;
				canLoadMore = true;

				showList();
			}

		} else {
			if (items.size() == 0) {
				listView.setVisibility(View.INVISIBLE);
				noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
				noNetworkLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);

				emptyText.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();

				showList();
			}
		}
	}

	@Override
	public void onUserApps(ArrayList response, LoadMode mode, int retryNo) {
		progressBar.setVisibility(View.INVISIBLE);

		if (response != null) {

			if (items != null) {
				// Appends each page. Because each request's offset was items.size() at send time,
				// the pages line up end to end.
				items.addAll(response);
			} else {
				items = response;
			}

			// A first page goes through showList, which creates the adapter. Later pages reuse
			// that adapter through refreshList.
			if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
				showList();
			} else {
				refreshList();
			}
		} else {
			// Retry cap: a retryNo of 0 to 3 repeats the same kind of fetch with the reported
			// count.
			if (retryNo < 4) {
				if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
					loadData(retryNo);
				} else {
					loadMore(retryNo);
				}
			} else {
				if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
					noNetworkText.setText( activity.getResources().getString(R.string.error_and_retry));
					noNetworkLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);

					emptyText.setVisibility(View.INVISIBLE);
				} else {
					// After the final failed retry of a later page, the loaded list stays on
					// screen, and only a toast reports the error.
					Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
					canLoadMore = true;
				}
			}
		}
	}

	/**
	 * Relies on the adapter that showList created for the first page.
	 */
	public void refreshList() {
		listView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);

		if (items.size() != 0) {
			adapter.updateItems(items);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
		}

		// Page-full test, worked through: say loadMore stored loadedCount = 20 and the page size
		// is 20. A full page makes items 40, which is not below 40, so more pages may follow. A
		// page of 7 makes 27 < 40, so endReached becomes true and stays true until loadData or
		// onDestroy resets it.
		if (!endReached && items.size() < (loadedCount + Constants.defaultPageSize)) {
			endReached = true;
		}

		canLoadMore = true;
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void loadMore(int retryNo) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {

			listView.setVisibility(View.VISIBLE);
			// Records the count before fetching so refreshList can measure the new page. The same
			// size is also the request offset.
			loadedCount = items.size();
			noNetworkLayout.setVisibility(View.INVISIBLE);

			FavoritesTask task = new FavoritesTask();
			task.configure(activity, LoadMode.END_OF_SCROLL_GET_DATA,
					GigUtils.getCurrentUserId(activity),
					GigUtils.getCurrentUserToken(activity), items.size(), retryNo);
			task.listener = this;
			task.execute("");

			progressBar.setVisibility(View.VISIBLE);

		} else {
			if (items.size() == 0) {
				listView.setVisibility(View.INVISIBLE);
				noNetworkText.setText( activity.getResources().getString(R.string.No_Network));
				noNetworkLayout.setVisibility(View.VISIBLE);

				emptyText.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			}
			// No task was started, so no result will reach onUserApps. The flag and the spinner
			// are therefore reset here.
			canLoadMore = true;
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);

		activity = this;
		initViews();

		loadData(0);
	}

	@Override
	protected void onDestroy() {
		// Clears the paging state as the screen is destroyed.
		endReached = false;
		loadedCount = 0;
		canLoadMore = true;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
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
