/*
 * Shows a paged list of one developer's apps. onCreate binds the views and reads the developer id
 * and name from the extras. onStart calls loadApps(0), which either starts an AppsByUserTask for
 * the first page or, when apps already holds items, redraws them. The task calls back
 * onDeveloperApps, which replaces or extends apps, then shows or refreshes the list, or retries.
 * The endReached, canLoad and loadedCount fields hold the paging state shared by these methods and
 * the listener objects, which receive this activity.
 */
package ir.pridarex.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.DeveloperAppsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.AutoScroller;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.AppsByUserTask;

import java.util.ArrayList;

public class DeveloperApps extends Activity implements DeveloperAppsListener {

    Activity context;
    ListView listView;
    AutoScroller nameScroller;
    HorizontalScrollView developerNameScroll;
    TextView titleView;
    TextView noResultText;
    TextView noNetworkText;
    ImageButton backButton;
    ImageButton retryButton;
    ProgressBar progressBar;
    RelativeLayout headerLayout;
    LinearLayout noNetworkLayout;
    /**
     * Set by refreshApps once a page comes back short; loadApps clears it again when it redraws
     * items it already holds.
     */
    Boolean endReached = false;
    /**
     * Item count when the latest load-more request started; refreshApps compares the new size
     * against it.
     */
    int loadedCount = 0;
    /**
     * Within this class it is only ever set to true: in loadApps, after a refresh, and when a
     * load-more cannot run or gives up.
     */
    Boolean canLoad = true;
    ReportListController adapter;
    long developerId;
    String developerName = "";
    /**
     * Raw list of loaded apps; onDeveloperApps replaces it with a first page and appends later
     * pages to it.
     */
    ArrayList apps = new ArrayList<>();

    private void readExtras(Intent receivedIntent) {
        Bundle extra = receivedIntent.getExtras();
        if (extra != null) {
            try {
                // A missing id key yields 0. A missing name yields null, which string
                // concatenation writes into the title as the word null.
                developerId = extra.getLong(Constants.developerIdKey);
                developerName = extra.getString(Constants.developerNameKey);
                String title = getString(R.string.other_apps_developer_title)
                        + " " + developerName;
                titleView.setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBackListener() {
        backButton.setOnClickListener(new DeveloperAppsCloseClickListener(
                DeveloperApps.this));
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.developer_apps_back);
        titleView = (TextView) findViewById(R.id.developer_apps_title);
        developerNameScroll = (HorizontalScrollView) findViewById(R.id.developer_apps_developer_name_scroll);
        headerLayout = (RelativeLayout) findViewById(R.id.developer_apps_header_relative);
        listView = (ListView) findViewById(R.id.developer_apps_list);
        noNetworkLayout = (LinearLayout) findViewById(R.id.developer_apps_no_network_linear);
        noNetworkText = (TextView) findViewById(R.id.developer_apps_no_network_tv);
        noResultText = (TextView) findViewById(R.id.developer_apps_no_result_tv);
        retryButton = (ImageButton) findViewById(R.id.developer_apps_no_network_btn);
        progressBar = (ProgressBar) findViewById(R.id.developer_apps_please_wait);
        // Tints the indeterminate spinner with the tab title color; SRC_IN keeps the drawable's
        // shape and swaps its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.main_tab_title_background_color),
                PorterDuff.Mode.SRC_IN);
        titleView.setTypeface(GigUtils.getAppTypeface(this));
        titleView.setTextSize(Constants.headerTextSize);
        // onCreate sets context to this before calling bindViews, so context and this are the same
        // activity here; calling bindViews earlier would pass null.
        noNetworkText.setTypeface(GigUtils.getAppTypeface(context));
        noNetworkText.setTextSize(Constants.dialogTextSize);
        noResultText.setTypeface(GigUtils.getAppTypeface(context));
        noResultText.setTextSize(Constants.menuTextSize);
        ColorValue gridLayoutConfig = GigUtils.getGridLayoutConfig(context);
        // The header and the no-network panel get heights from the grid layout config, with the
        // last flag true for the header and false for the panel.
        GigUtils.setViewHeight(context,
                headerLayout, gridLayoutConfig.getHeaderHeight(), true);
        GigUtils.setViewHeight(context, noNetworkLayout,
                gridLayoutConfig.getNoNetworkHeight(), false);
        noResultText.setVisibility(View.INVISIBLE);
    }

    private void setRetryListener() {
        retryButton.setOnClickListener(new DeveloperAppsRetryClickListener(
                DeveloperApps.this));
    }

    private void setScrollListener() {
        listView.setOnScrollListener(new DeveloperAppsScrollListener(
                DeveloperApps.this));
    }

    /**
     * Builds a new ReportListController over apps on every call, so this is the full redraw used
     * for a first page; later pages go through refreshApps, which reuses that adapter. With an
     * empty list it only shows the no-result text and installs no scroll listener.
     */
    public void showApps() {
        listView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);
        if (apps.size() != 0) {
            adapter = new ReportListController(context, apps, listView);
            adapter.bindAdapter();
            setScrollListener();
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests a first page only when nothing is loaded. When items are already held, for example
     * when onStart runs again, it clears endReached, re-enables loading and redraws them without a
     * request. Without a usable connection, an empty list shows the no-network panel, while a
     * non-empty list stays visible and a toast is shown.
     */
    public void loadApps(int retry) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            listView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
            if (apps.size() == 0) {
                AppsByUserTask task = new AppsByUserTask();
                // The offset is apps.size(), which is always 0 in this branch.
                task.configure(context,
                        LoadMode.FIRST_TIME_GET_DATA, developerId, apps.size(), retry);
                task.listener = this;
                task.execute("");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                endReached = false;
                canLoad = true;
                showApps();
            }
        } else {
            if (apps.size() == 0) {
                noNetworkText.setText(context.getResources().getString(
                        R.string.No_Network));
                listView.setVisibility(View.INVISIBLE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(context,
                        context.getResources()
                                .getString(R.string.No_Network),
                        Toast.LENGTH_SHORT).show();
                showApps();
            }
        }
    }

    @Override
    public void onDeveloperApps(ArrayList list, LoadMode requestType, int retry) {
        progressBar.setVisibility(View.INVISIBLE);
        if (list != null) {
            // A first page replaces the list, so a second first-time load started meanwhile adds no
            // copies.
            if (apps != null && !requestType.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                apps.addAll(list);
            } else {
                // On a first page, or when apps is null, the received list object itself becomes
                // apps, so later appends modify that same list.
                apps = list;
            }
            if (requestType.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                showApps();
            } else {
                refreshApps();
            }
        } else {
            if (retry < 4) {
                if (requestType.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    loadApps(retry);
                } else {
                    loadMoreApps(retry);
                }
            } else {
                if (requestType.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    noNetworkText.setText(context.getResources().getString(
                            R.string.error_and_retry));
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.error_and_retry), Toast.LENGTH_SHORT)
                            .show();
                    canLoad = true;
                }
            }
        }
    }

    /**
     * Pushes the grown list to the adapter that showApps created, so a first page with items must
     * have been shown before any load-more result arrives here.
     */
    public void refreshApps() {
        listView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);
        if (apps.size() != 0) {
            adapter.updateItems(apps);
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
        if (!endReached) {
            // A page is short when it added fewer than defaultPageSize items since loadMoreApps
            // recorded loadedCount. With 20 items held before the request and a page size of 10, a
            // total of 28 sets endReached and a total of 30 does not.
            if (apps.size() < loadedCount + Constants.defaultPageSize) {
                endReached = true;
            }
        }
        canLoad = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void loadMoreApps(int retry) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            listView.setVisibility(View.VISIBLE);
            // Records the size before the request so refreshApps can tell how many items this page
            // added.
            loadedCount = apps.size();
            noNetworkLayout.setVisibility(View.INVISIBLE);
            AppsByUserTask task = new AppsByUserTask();
            task.configure(context, LoadMode.END_OF_SCROLL_GET_DATA, developerId,
                    apps.size(), retry);
            task.listener = this;
            task.execute("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (apps.size() == 0) {
                listView.setVisibility(View.INVISIBLE);
                noNetworkText.setText(context.getResources().getString(
                        R.string.No_Network));
                noNetworkLayout.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(context,
                        context.getResources()
                                .getString(R.string.No_Network),
                        Toast.LENGTH_SHORT).show();
            }
            // Loading is re-enabled even though no request was sent, so a later scroll can try
            // again.
            canLoad = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_apps);
        context = this;
        bindViews();
        readExtras(getIntent());
        setBackListener();
        setRetryListener();
    }

    @Override
    protected void onDestroy() {
        // Resets the paging fields and hides the no-result text before the base class tears the
        // activity down.
        endReached = false;
        canLoad = true;
        loadedCount = 0;
        developerId = 0;
        noResultText.setVisibility(View.INVISIBLE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // nameScroller is created in onResume and dropped here, so each resume builds a new
        // AutoScroller for the developer-name scroll view.
        nameScroller.stopAutoScroll();
        nameScroller = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameScroller = new AutoScroller(context, developerNameScroll);
        nameScroller.waitForLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate means every return to the foreground runs loadApps
        // again; when items are already held, it only redraws them.
        loadApps(0);
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
}
