/*
 * Activity that shows one paged list of apps, chosen by a tab type id and page title read from the
 * launching intent. onStart calls loadFirstPage, which either starts an AppListTask for the first
 * page or shows items already held; each task reports back through onAppList. Pages are appended
 * to the items list, and refreshList uses previousCount to set endReached once a page comes back
 * short. A failed load is repeated while the reported retry count is below 4, after which a retry
 * panel or a toast appears.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.AppListListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.AppListTask;

import java.util.ArrayList;

public class MoreTab extends Activity implements AppListListener {

    Activity activity;

    RelativeLayout headerLayout;
    TextView titleView;
    ImageButton backButton;

    ListView listView;
    ProgressBar progressBar;
    LinearLayout noNetworkLayout;
    TextView noNetworkText;
    ImageButton retryButton;
    TextView noResultText;

    String tabTypeId;

    ReportListController adapter;

    ArrayList items;

    /**
     * endReached starts false and ready true; refreshList sets ready back to true after each page
     * and may set endReached.
     */
    Boolean endReached = false;
    /**
     * Item count taken just before the latest next-page request, so refreshList can tell how many
     * items that page added.
     */
    int previousCount = 0;
    Boolean ready = true;

    public MoreTab() {
        // Created in the constructor, so items exists before onCreate and before any task result
        // arrives.
        items = new ArrayList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_tab);
        activity = this;

        bindViews();
        // Must follow bindViews, because readIntentExtras writes into titleView, which is null
        // until bound.
        readIntentExtras(getIntent());

        setupBackButton();
        setupRetryButton();
    }

    private void readIntentExtras(Intent in) {
        Bundle bundle = in.getExtras();
        if (bundle != null) {
            try {
                // Without extras, tabTypeId stays null and the title keeps its layout text.
                tabTypeId = bundle.getString(Constants.tabTypeIdKey);
                titleView.setText(bundle.getString(Constants.pageTitleKey));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void bindViews() {

        backButton = (ImageButton) findViewById(R.id.more_tab_back);
        titleView = (TextView) findViewById(R.id.more_tab_title);

        headerLayout = (RelativeLayout) findViewById(R.id.more_tab_header_relative);

        listView = (ListView) findViewById(R.id.more_tab_list);

        noNetworkLayout = (LinearLayout) findViewById(R.id.more_tab_no_network_linear);
        noNetworkText = (TextView) findViewById(R.id.more_tab_no_network_tv);
        noResultText = (TextView) findViewById(R.id.more_tab_no_result_tv);
        retryButton = (ImageButton) findViewById(R.id.more_tab_no_network_btn);

        progressBar = (ProgressBar) findViewById(R.id.more_tab_please_wait);
        progressBar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);

        titleView.setTypeface(GigUtils.getAppTypeface(this));
        titleView.setTextSize(Constants.headerTextSize);

        noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
        noNetworkText.setTextSize(Constants.dialogTextSize);

        noResultText.setTypeface(GigUtils.getAppTypeface(activity));
        noResultText.setTextSize(Constants.menuTextSize);

        ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);
        // Header and no-network panel heights come from the ColorValue returned by
        // getGridLayoutConfig.
        GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(), true);
        GigUtils.setViewHeight(activity, noNetworkLayout, colorValue.getNoNetworkHeight(), false);

        // Starts hidden; showList and refreshList show it only when items is empty.
        noResultText.setVisibility(View.INVISIBLE);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new CloseMoreTabListener(this));
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(new MoreTabRetryListener(this));
    }

    private void setupScrollListener() {
        //Set the lazy loading scroll listener for list
        listView.setOnScrollListener(new EndlessScrollListener(this));
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);

        // Each call with a non-empty list builds a new ReportListController and scroll listener;
        // an empty list only shows the no-result text and leaves adapter as it was.
        if (items.size() != 0) {
            adapter = new ReportListController(activity, items, listView);
            adapter.bindAdapter();
            setupScrollListener();
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    public void loadFirstPage(int retryCount) {
        // When lists may not be downloaded, the no-network panel with the No_Network text replaces
        // the list and no request is made.
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            listView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);

            // Items already held, as when onStart runs again after returning to this screen, are
            // shown without a request, with endReached and ready reset.
            if (items.size() == 0) {
                AppListTask mTask = new AppListTask();
                // The first request's offset is items.size(), which is 0 on this path.
                mTask.setParams(activity, tabTypeId, LoadMode.FIRST_TIME_GET_DATA, items.size(), retryCount);
                mTask.listener = this;
                mTask.execute("");

                progressBar.setVisibility(View.VISIBLE);
            } else {
                endReached = false;
                ready = true;
                showList();
            }
        } else {
            noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
            listView.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAppList(ArrayList payload, LoadMode mode, int retryCount) {
        // The spinner is hidden first, for both success and failure.
        progressBar.setVisibility(View.INVISIBLE);
        if (payload != null) {
            //Collect the items
            if (items != null) {
                // Pages are appended, so 20 held items plus 20 received gives 40; if items were
                // null the payload list itself would become items.
                items.addAll(payload);
            } else {
                items = payload;
            }

            if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                showList();
            } else {
                refreshList();
            }
        } else {

            // Below 4, the same kind of load is repeated with retryCount passed on as received;
            // from 4 up, a first-page failure shows the retry panel with the error text, while a
            // next-page failure only shows a short toast and keeps the list.
            if (retryCount < 4) {
                if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    loadFirstPage(retryCount);
                } else {
                    loadNextPage(retryCount);
                }
            } else {
                if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void refreshList() {

        listView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);

        if (items.size() != 0) {
            // adapter must already exist here, and only showList creates it, when it had items;
            // refreshList is reached from onAppList for loads other than the first.
            adapter.updateItems(items);
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }

        if (endReached == false) {
            // A page is short when it adds fewer than defaultPageSize items: with previousCount 40
            // and a page size of 20, a total of 55 sets endReached, while 60 leaves it false. Once
            // true, only loadFirstPage's reuse branch clears it.
            if (items.size() < (previousCount + Constants.defaultPageSize))
                endReached = true;
        }

        ready = true;

        progressBar.setVisibility(View.INVISIBLE);
    }

    public void loadNextPage(int retryCount) {
        // When lists cannot be downloaded this does nothing: no request and no message.
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            // Recorded before the request so refreshList can compare the new total with it; the
            // next page starts at the current item count.
            previousCount = items.size();
            AppListTask mTask = new AppListTask();
            mTask.setParams(activity, tabTypeId, LoadMode.END_OF_SCROLL_GET_DATA, items.size(), retryCount);
            mTask.listener = this;
            mTask.execute("");

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so a return to this screen goes through
        // loadFirstPage's reuse branch whenever items are held.
        loadFirstPage(0);
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {

        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);

        super.onStop();
    }
}
