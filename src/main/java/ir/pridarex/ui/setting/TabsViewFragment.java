/*
 * Fragment that lists the current user's purchases page by page with PurchasesTask and
 * ReportListController. onCreateView binds views and calls loadItems(0) for the first page. The
 * task calls onUserApps, which appends the result to items and then builds the list on a first
 * load or refreshes it for later pages. ScrollLoadListener calls loadMoreItems when the last row
 * shows, and RetryClickListener reruns a load from the no-network panel. The fields items,
 * previousCount, canLoadMore and allLoaded are shared with those listeners and track paging.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.graphics.PorterDuff;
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
import android.widget.Toast;

import java.util.ArrayList;

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.UserAppsListener;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.PurchasesTask;

public class TabsViewFragment extends Fragment implements UserAppsListener {
    Activity activity;
    /**
     * Once true, scrolling stops requesting pages. It is cleared by onDestroy() and by loadItems when
     * cached items exist.
     */
    Boolean allLoaded;
    /**
     * True when a scroll may start a page request; ScrollLoadListener sets it false before
     * loadMoreItems and refreshItems sets it true again.
     */
    Boolean canLoadMore;
    /**
     * Created in showItems only when items is non-empty; refreshItems calls it directly, so an
     * earlier showItems must have created it.
     */
    ReportListController controller;
    TextView emptyText;
    LinearLayout noNetworkLayout;
    TextView noNetworkText;
    /**
     * Size of items just before the last loadMoreItems request, which refreshItems uses to tell
     * whether a full page arrived.
     */
    int previousCount;
    ProgressBar progressBar;
    ImageButton retryButton;
    /**
     * Results accumulated across pages; onUserApps appends to it and its size is sent as the
     * offset of the next request.
     */
    ArrayList items;
    ListView listView;

    public TabsViewFragment() {
        this.items = new ArrayList();
        this.allLoaded = Boolean.valueOf(false);
        this.previousCount = 0;
        this.canLoadMore = Boolean.valueOf(true);
    }

    private void bindRetryButton() {
        this.retryButton.setOnClickListener(new RetryClickListener(this));
    }

    private void bindScrollListener() {
        this.listView.setOnScrollListener(new ScrollLoadListener(this));
    }

    private void initViews(View view) {
        this.listView = (ListView) view.findViewById(R.id.tabs_view_list);
        this.noNetworkLayout = (LinearLayout) view.findViewById(R.id.tabs_view_no_network_linear);
        this.noNetworkText = (TextView) view.findViewById(R.id.tabs_view_no_network_tv);
        this.retryButton = (ImageButton) view.findViewById(R.id.tabs_view_no_network_btn);
        this.emptyText = (TextView) view.findViewById(R.id.tabs_view_empty_tv);
        this.progressBar = (ProgressBar) view.findViewById(R.id.tabs_view_please_wait);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);
        this.noNetworkText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.noNetworkText.setTextSize(Constants.dialogTextSize);
        this.emptyText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.emptyText.setTextSize(Constants.dialogTextSize);
        GigUtils.setViewHeight(this.activity, this.noNetworkLayout, GigUtils.getGridLayoutConfig(this.activity).getNoNetworkHeight(), false);
    }

    /**
     * Builds a new controller and scroll listener for the current items; with no items it shows
     * the empty text and leaves paging unbound. Exceptions are printed, not thrown.
     */
    public void showItems() {
        try {
            this.listView.setVisibility(View.VISIBLE);
            this.noNetworkLayout.setVisibility(View.INVISIBLE);
            if (this.items.size() != 0) {
                this.controller = new ReportListController(this.activity, this.items, this.listView);
                this.controller.bindAdapter();
                bindScrollListener();
                this.emptyText.setVisibility(View.INVISIBLE);
            } else {
                this.emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the existing controller after a later page and decides whether paging is finished.
     */
    public void refreshItems() {
        this.listView.setVisibility(View.VISIBLE);
        this.noNetworkLayout.setVisibility(View.INVISIBLE);
        if (this.items.size() != 0) {
            this.controller.updateItems(this.items);
            this.emptyText.setVisibility(View.INVISIBLE);
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
        }
        // Fewer than a full page added means everything is loaded. Example, if defaultPageSize
        // were 10 and previousCount 20: 30 items keeps paging on, 27 sets allLoaded.
        if (!this.allLoaded.booleanValue() && this.items.size() < this.previousCount + Constants.defaultPageSize) {
            this.allLoaded = Boolean.valueOf(true);
        }
        // Re-enabled after every page so the next bottom scroll can request again; allLoaded still
        // blocks it once set.
        this.canLoadMore = Boolean.valueOf(true);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_view, container, false);
        // Set before initViews, which reads activity for typefaces and the grid config.
        this.activity = getActivity();
        initViews(view);
        bindRetryButton();
        // The first request starts before the view is returned; bindRetryButton runs first so the
        // retry panel works if this load fails.
        loadItems(0);
        return view;
    }

    /**
     * Callback from PurchasesTask. A null list means the request failed, and retryCount is the
     * attempt count passed back.
     */
    public void onUserApps(ArrayList result, LoadMode loadMode, int retryCount) {
        this.progressBar.setVisibility(View.INVISIBLE);
        if (result != null) {
            // Results are appended so earlier pages stay; if items is null the returned list
            // becomes it.
            if (this.items != null) {
                this.items.addAll(result);
            } else {
                this.items = result;
            }
            // The load mode chooses the view path: a first load builds controller and scroll
            // listener, a later page updates them.
            if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                showItems();
            } else {
                refreshItems();
            }
        } else if (retryCount < 4) {
            if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                loadItems(retryCount);
            } else {
                loadMoreItems(retryCount);
            }
        } else if (loadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
            this.noNetworkText.setText(this.activity.getResources().getString(R.string.error_and_retry));
            this.noNetworkLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.INVISIBLE);
            this.emptyText.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadItems(int retryCount) {
        if (GigUtils.canDownloadOn(this.activity, DownloadMode.FOR_LOAD_LISTS)) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.listView.setVisibility(View.VISIBLE);
            this.noNetworkLayout.setVisibility(View.INVISIBLE);
            // Only an empty list triggers a request; with items already held, the paging flags are
            // reset and those items are shown without a network call.
            if (this.items.size() == 0) {
                PurchasesTask purchasesTask = new PurchasesTask();
                // Offset is items.size(), which is 0 on this path. The last argument is the
                // retry count.
                purchasesTask.configure(this.activity, LoadMode.FIRST_TIME_GET_DATA, GigUtils.getCurrentUserId(this.activity), GigUtils.getCurrentUserToken(this.activity), this.items.size(), retryCount);
                purchasesTask.callback = this;
                purchasesTask.execute(new String[]{""});
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.allLoaded = Boolean.valueOf(false);
                this.canLoadMore = Boolean.valueOf(true);
                showItems();
            }
        } else if (this.items.size() == 0) {
            this.listView.setVisibility(View.INVISIBLE);
            this.noNetworkText.setText(this.activity.getResources().getString(R.string.No_Network));
            this.noNetworkLayout.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.emptyText.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            showItems();
        }
    }

    public void loadMoreItems(int retryCount) {
        if (GigUtils.canDownloadOn(this.activity, DownloadMode.FOR_LOAD_LISTS)) {
            this.listView.setVisibility(View.VISIBLE);
            // Example: with 20 items held, previousCount becomes 20 and the request offset is 20.
            this.previousCount = this.items.size();
            this.noNetworkLayout.setVisibility(View.INVISIBLE);
            PurchasesTask purchasesTask = new PurchasesTask();
            purchasesTask.configure(this.activity, LoadMode.END_OF_SCROLL_GET_DATA, GigUtils.getCurrentUserId(this.activity), GigUtils.getCurrentUserToken(this.activity), this.items.size(), retryCount);
            purchasesTask.callback = this;
            purchasesTask.execute(new String[]{""});
            this.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        // Offline: an empty list gets the full panel, a non-empty one just a toast; the spinner is
        // hidden in both cases.
        if (this.items.size() == 0) {
            this.listView.setVisibility(View.INVISIBLE);
            this.noNetworkText.setText(this.activity.getResources().getString(R.string.No_Network));
            this.noNetworkLayout.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
        }
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    // Resets the paging state before the superclass handles the call.
    @Override
    public void onDestroy() {
        // Restores the constructor's defaults; items itself is not cleared.
        this.allLoaded = Boolean.valueOf(false);
        this.previousCount = 0;
        this.canLoadMore = Boolean.valueOf(true);
        super.onDestroy();
    }
}
