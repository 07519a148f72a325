/*
 * Fragment that fetches the current user's transactions with a TransactionsTask and shows them
 * through a FinanceAdapter in a ListView. onCreateView binds the views and starts loadReport(0).
 * The task calls back onTransactions, which hands a result to showReport, retries on a null
 * result, or shows the error panel after enough attempts. Three panels share the screen: the
 * content layout, the no-network layout with a retry button, and an empty-list text; each path
 * sets which is visible.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ir.pridarex.R;
import ir.pridarex.controller.FinanceAdapter;
import ir.pridarex.listener.TransactionsListener;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.TransactionsTask;

public class ReportFragment extends Fragment implements TransactionsListener {
    /**
     * Null until showReport gets a non-empty list; each such call creates a new adapter.
     */
    FinanceAdapter adapter;
    Activity activity;
    TextView amountText;
    LinearLayout noNetworkLayout;
    TextView noNetworkText;
    TextView dateText;
    ProgressBar progressBar;
    RelativeLayout contentLayout;
    ImageButton retryButton;
    TextView subjectText;
    ListView listView;
    TextView emptyText;

    public ReportFragment() {
        this.adapter = null;
    }

    private void bindRetryButton() {
        this.retryButton.setOnClickListener(new ReportRetryListener(this));
    }

    private void initViews(View view) {
        // activity is set here, before the typeface calls below and before loadReport reads it.
        this.activity = getActivity();
        this.listView = (ListView) view.findViewById(R.id.user_account_report_list);
        this.contentLayout = (RelativeLayout) view.findViewById(R.id.user_account_report_main_rel);
        this.progressBar = (ProgressBar) view.findViewById(R.id.user_account_report_please_wait);
        // Tints the spinner with the tab title color; SRC_IN keeps the drawable's shape but
        // replaces its color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);
        this.noNetworkLayout = (LinearLayout) view.findViewById(R.id.user_account_report_no_network_linear);
        this.noNetworkText = (TextView) view.findViewById(R.id.user_account_report_no_network_tv);
        this.retryButton = (ImageButton) view.findViewById(R.id.user_account_report_no_network_btn);
        this.emptyText = (TextView) view.findViewById(R.id.user_account_report_empty);
        this.noNetworkText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.noNetworkText.setTextSize(Constants.dialogTextSize);
        this.emptyText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.emptyText.setTextSize(Constants.dialogTextSize);
        this.amountText = (TextView) view.findViewById(R.id.user_account_report_amount);
        this.subjectText = (TextView) view.findViewById(R.id.user_account_report_subject);
        this.dateText = (TextView) view.findViewById(R.id.user_account_report_date);
        this.amountText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.amountText.setTextSize(Constants.tabTextSize);
        this.subjectText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.subjectText.setTextSize(Constants.tabTextSize);
        this.dateText.setTypeface(GigUtils.getAppTypeface(this.activity));
        this.dateText.setTextSize(Constants.tabTextSize);
        // Sizes the no-network panel to the height given by the grid layout config.
        GigUtils.setViewHeight(this.activity, this.noNetworkLayout, GigUtils.getGridLayoutConfig(this.activity).getNoNetworkHeight(), false);
        bindRetryButton();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_report, container, false);
        initViews(view);
        // Loading starts before the view is returned, so initViews must have bound every view
        // first.
        loadReport(0);
        return view;
    }

    /**
     * Chooses one of three displays from status and list: error panel, empty text, or the filled
     * list. A null status does nothing, and exceptions while updating views are printed rather
     * than thrown.
     */
    public void showReport(ArrayList list, String status) {
        if (status != null) {
            try {
                // A status of "-0" is checked first, so it shows the error text whatever the list
                // holds.
                if (status.equals("-0")) {
                    this.noNetworkText.setText(this.activity.getResources().getString(R.string.error));
                    this.noNetworkLayout.setVisibility(View.VISIBLE);
                    this.contentLayout.setVisibility(View.INVISIBLE);
                } else if (list.size() == 0) {
                    this.contentLayout.setVisibility(View.INVISIBLE);
                    this.emptyText.setVisibility(View.VISIBLE);
                } else {
                    this.contentLayout.setVisibility(View.VISIBLE);
                    this.noNetworkLayout.setVisibility(View.INVISIBLE);
                    this.emptyText.setVisibility(View.INVISIBLE);
                    this.adapter = new FinanceAdapter(this.activity, list);
                    this.listView.setAdapter(this.adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The spinner hides on every callback. A null result with iteration 0 to 3 calls loadReport
     * with that same iteration; from 4 up the error-and-retry panel is shown. Example: iteration 2
     * gives loadReport(2), iteration 4 gives the error panel.
     */
    public void onTransactions(ArrayList result, String status, int iteration) {
        this.progressBar.setVisibility(View.INVISIBLE);
        if (result != null) {
            showReport(result, status);
        } else if (iteration < 4) {
            loadReport(iteration);
        } else {
            this.noNetworkText.setText(this.activity.getResources().getString(R.string.error_and_retry));
            this.noNetworkLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.INVISIBLE);
            this.emptyText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * retryCount is passed to the task and returns as iteration in onTransactions.
     */
    public void loadReport(int retryCount) {
        // Content is hidden at the start of every load and becomes visible again only through
        // showReport.
        this.contentLayout.setVisibility(View.INVISIBLE);
        // When canDownloadOn with FOR_LOAD_LISTS returns false, no task runs and the No_Network
        // panel is shown instead.
        if (GigUtils.canDownloadOn(this.activity, DownloadMode.FOR_LOAD_LISTS)) {
            this.noNetworkLayout.setVisibility(View.INVISIBLE);
            this.emptyText.setVisibility(View.INVISIBLE);
            TransactionsTask transactionsTask = new TransactionsTask();
            transactionsTask.configure(this.activity, GigUtils.getCurrentUserId(this.activity), GigUtils.getCurrentUserToken(this.activity), retryCount);
            // Set before execute so the task already has its callback when it finishes.
            transactionsTask.listener = this;
            transactionsTask.execute(new String[]{""});
            if (this.activity != null && this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Offline path; the retry button in this panel calls loadReport(0) again.
        this.noNetworkText.setText(this.activity.getResources().getString(R.string.No_Network));
        this.noNetworkLayout.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.emptyText.setVisibility(View.INVISIBLE);
    }
}
