/*
 * Fragment that shows one tab's app list and loads it page by page. onCreateView binds the views,
 * wires the retry button and starts the first request. AppListTask calls back onAppList, which
 * appends the payload to items and then either builds the list with showList or updates it with
 * refreshList. TabContentScrollListener calls loadNextPage when the last row shows; ready blocks a
 * second request until refreshList runs, and endReached stops further requests once a short page
 * arrives.
 */
package ir.pridarex.ui.tabs;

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

import ir.pridarex.R;
import ir.pridarex.controller.ReportListController;
import ir.pridarex.listener.AppListListener;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.AppListTask;

import java.util.ArrayList;

/**
 * Page of one keyword tab: the paged app list of the keyword given as "tabId", loaded as MoreTab
 * loads a section's list. It reuses the more_tab layout without its header.
 */
public class TabContentFragment extends Fragment implements AppListListener {

    /**
     * Set from getActivity in onCreateView; every method here uses it, so none of them may run
     * before that.
     */
    Activity activity;

    ListView listView;
    ProgressBar progressBar;
    LinearLayout noNetworkLayout;
    TextView noNetworkText;
    ImageButton retryButton;
    TextView noResultText;

    /**
     * Keyword taken from the "tabId" argument and sent with every AppListTask request; the
     * arguments must be set, or onCreateView throws.
     */
    String tabTypeId;

    ReportListController adapter;

    /**
     * Collects every page received; the adapter shows it and the retry listener reads its size to
     * choose which page to load.
     */
    ArrayList items = new ArrayList();

    /**
     * Set by refreshList once a page comes back shorter than a full page; it is reset only when
     * loadFirstPage reuses items already loaded.
     */
    Boolean endReached = false;
    /**
     * Item count before the latest next-page request, so refreshList can tell how many rows that
     * page added.
     */
    int previousCount = 0;
    /**
     * False while a scroll-triggered request is outstanding; refreshList and the reuse path of
     * loadFirstPage set it back to true.
     */
    Boolean ready = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_tab, container, false);
        activity = getActivity();
        tabTypeId = getArguments().getString("tabId");

        // The views must be bound before the listener is set and before the first load, since
        // loadFirstPage toggles them.
        bindViews(view);
        retryButton.setOnClickListener(new TabContentRetryListener(this));
        loadFirstPage(0);
        return view;
    }

    private void bindViews(View v) {
        v.findViewById(R.id.more_tab_header_relative).setVisibility(View.GONE);

        listView = (ListView) v.findViewById(R.id.more_tab_list);

        noNetworkLayout = (LinearLayout) v.findViewById(R.id.more_tab_no_network_linear);
        noNetworkText = (TextView) v.findViewById(R.id.more_tab_no_network_tv);
        noResultText = (TextView) v.findViewById(R.id.more_tab_no_result_tv);
        retryButton = (ImageButton) v.findViewById(R.id.more_tab_no_network_btn);

        progressBar = (ProgressBar) v.findViewById(R.id.more_tab_please_wait);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);

        noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
        noNetworkText.setTextSize(Constants.dialogTextSize);

        noResultText.setTypeface(GigUtils.getAppTypeface(activity));
        noResultText.setTextSize(Constants.menuTextSize);

        GigUtils.setViewHeight(activity, noNetworkLayout, GigUtils.getGridLayoutConfig(activity).getNoNetworkHeight(), false);

        noResultText.setVisibility(View.INVISIBLE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);

        if (items.size() != 0) {
            // A new adapter is built on each call, so showing the list again after returning to
            // the page rebinds the same items.
            adapter = new ReportListController(activity, items, listView);
            adapter.bindAdapter();
            // The scroll listener is attached only once items exist, so an empty result never
            // triggers next-page requests.
            listView.setOnScrollListener(new TabContentScrollListener(this));
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    public void loadFirstPage(int retryCount) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            listView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);

            // The view is made again when the pager comes back to this page; items already loaded
            // are shown again without a request.
            if (items.size() == 0) {
                AppListTask mTask = new AppListTask();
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
            // When list downloads are not allowed, the retry view replaces the list and no request
            // is made.
            noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
            listView.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAppList(ArrayList payload, LoadMode mode, int retryCount) {
        progressBar.setVisibility(View.INVISIBLE);
        if (payload != null) {
            items.addAll(payload);

            if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                showList();
            } else {
                refreshList();
            }
        } else {
            // A failed result retries in the same mode, passing the count on as received, while
            // the count is 0 to 3; from 4 on, the error is shown.
            if (retryCount < 4) {
                if (mode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    loadFirstPage(retryCount);
                } else {
                    loadNextPage(retryCount);
                }
            } else {
                // A failed first load replaces the list with the retry view, while a failed next
                // page keeps the loaded rows and shows only a short toast.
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
            // Uses the adapter built by showList; next pages are requested only after a first page
            // has been shown.
            adapter.updateItems(items);
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }

        if (endReached == false) {
            // Example: if defaultPageSize were 20, with previousCount 20 and 35 items after the
            // add, 35 < 40 marks the end; 40 items would keep paging.
            if (items.size() < (previousCount + Constants.defaultPageSize))
                endReached = true;
        }

        ready = true;

        progressBar.setVisibility(View.INVISIBLE);
    }

    public void loadNextPage(int retryCount) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            // Recorded before the request, so it holds the count that the next refreshList
            // compares against.
            previousCount = items.size();
            AppListTask mTask = new AppListTask();
            mTask.setParams(activity, tabTypeId, LoadMode.END_OF_SCROLL_GET_DATA, items.size(), retryCount);
            mTask.listener = this;
            mTask.execute("");

            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
