/*
 * Search screen that runs paged searches, shows autocomplete suggestions and lets a logged-in user
 * ask for a missing app. A search goes from performSearch to SearchRunnable, which resets state
 * and calls loadFirstPage; its SearchTask answers through onSearchResults, which calls showResults
 * for a first page and refreshResults for later ones. Scrolling to the end calls loadNextPage
 * through ResultScrollListener, gated by the shared canLoadMore and loadingMore flags. A null
 * response is retried by the callbacks while the reported attempt number is below 4. The request
 * dialog stores its fields here, and sendRequestNewApp sends them through ContactTask.
 */
package ir.pridarex.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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
import ir.pridarex.controller.StringListAdapter;
import ir.pridarex.listener.ContactListener;
import ir.pridarex.listener.SearchSuggestionsListener;
import ir.pridarex.listener.SearchResultsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.AutoScroller;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.webservice.AutoSearchTask;
import ir.pridarex.webservice.ContactTask;
import ir.pridarex.webservice.SearchTask;

import java.util.ArrayList;

public class SearchResult extends Activity implements SearchSuggestionsListener, SearchResultsListener, ContactListener {
    ListView resultListView;
    /**
     * Results accumulated across pages; its size is the offset sent with each next-page request.
     */
    ArrayList resultItems;
    ProgressBar progressBar;
    /**
     * Cleared when a scroll-triggered load starts and set again by refreshResults or a redisplay
     * in loadFirstPage, so only one next-page request runs at a time.
     */
    Boolean canLoadMore = true;
    /**
     * True while a first page is in flight; showResults clears it after 300 ms, and refreshResults
     * sets it when a page comes back short, which stops further scroll loads until a new search.
     */
    Boolean loadingMore = false;
    /**
     * The three request fields are filled by SendRequestClickListener before sendRequestNewApp
     * reads them, and stay set for its retries.
     */
    String requestTitle;
    String requestDescription;
    String requestAppName;
    /**
     * Item count at the moment the last next-page request started; refreshResults compares the new
     * size against it plus the page size.
     */
    int pageOffset = 0;
    ReportListController listController;
    StringListAdapter suggestionAdapter;
    /**
     * Set to this in onCreate; listeners and helpers use it as their context.
     */
    Activity activity;
    RelativeLayout headerLayout;
    LinearLayout mainLayout;
    String searchQuery;
    AutoCompleteTextView searchInput;
    ImageButton searchButton;
    ImageButton backButton;
    ImageButton requestButton;
    TextView titleView;
    ImageButton noNetworkButton;
    LinearLayout noNetworkLayout;
    TextView noResultText;
    TextView noNetworkText;
    HorizontalScrollView titleScroll;
    /**
     * Created in onResume and set to null in onPause, so it exists only while the screen is
     * resumed.
     */
    AutoScroller titleScroller;

    /**
     * Hides the no-result text before finishing; onBackPressed calls this before the default back
     * handling.
     */
    final void closeScreen() {
        noResultText.setVisibility(View.INVISIBLE);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
        super.onBackPressed();
    }

    public SearchResult() {
        // Starting with an empty list and query means the size checks in loadFirstPage and
        // showResults have a list to read before any search.
        this.resultItems = new ArrayList();
        this.searchQuery = "";
        this.suggestionAdapter = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.search_result);

        // Must be set before initViews, which passes activity to the typeface and layout helpers.
        activity = this;

        // Views are looked up first because every bind call below attaches a listener to one of
        // them.
        initViews();
        bindBackButton();
        bindRetryButton();
        bindRequestButton();
        bindSearchButton();
        bindEditorListeners();
        // The scroll listener is not bound here; showResults attaches it once a list adapter
        // exists.
        bindTextWatcher();
    }

    private void bindBackButton() {
        this.backButton.setOnClickListener(new BackButtonClickListener(this));
    }

    private void bindRetryButton() {
        this.noNetworkButton.setOnClickListener(new RetryClickListener(this));
    }

    public void bindRequestButton() {
        this.requestButton.setOnClickListener(new RequestNewAppClickListener(this));
    }

    private void initViews() {
        //Initial requires
        this.backButton = (ImageButton) findViewById(R.id.search_result_back);
        this.titleView = (TextView) findViewById(R.id.search_result_title);
        this.searchButton = (ImageButton) findViewById(R.id.search_result_search_btn);
        this.searchInput = (AutoCompleteTextView) findViewById(R.id.search_result_search_text);
        // A threshold of 1 lets the suggestion dropdown open after a single typed character.
        this.searchInput.setThreshold(1);
        this.headerLayout = (RelativeLayout) findViewById(R.id.search_result_header_relative);
        this.mainLayout = (LinearLayout) findViewById(R.id.search_result_main_lin);
        this.resultListView = (ListView) findViewById(R.id.search_result_list);
        this.requestButton = (ImageButton) findViewById(R.id.search_result_request_new_app);
        this.noNetworkLayout = (LinearLayout) findViewById(R.id.search_result_no_network_linear);
        this.noNetworkText = (TextView) findViewById(R.id.search_result_no_network_tv);
        this.noResultText = (TextView) findViewById(R.id.search_result_no_result_tv);
        this.noNetworkButton = (ImageButton) findViewById(R.id.search_result_no_network_btn);
        this.progressBar = (ProgressBar) findViewById(R.id.search_result_please_wait);
        // Tints the spinner with the tab title color; SRC_IN keeps the drawable's shape and
        // replaces its color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);
        this.titleScroll = (HorizontalScrollView) findViewById(R.id.search_result_title_scroll);
        //Sizes and fonts
        this.titleView.setTypeface(GigUtils.getAppTypeface(this));
        this.titleView.setTextSize(Constants.headerTextSize);
        this.searchInput.setTypeface(GigUtils.getAppTypeface(this));
        this.searchInput.setTextSize(Constants.headerTextSize);
        this.searchInput.clearFocus();
        this.noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
        this.noNetworkText.setTextSize(Constants.dialogTextSize);
        this.noResultText.setTypeface(GigUtils.getAppTypeface(activity));
        this.noResultText.setTextSize(Constants.menuTextSize);
        // Header and no-network heights come from the grid config.
        ColorValue gridLayoutConfig = GigUtils.getGridLayoutConfig(activity);
        GigUtils.setViewHeight(activity, headerLayout, gridLayoutConfig.getHeaderHeight(), true);
        GigUtils.setViewHeight(activity, noNetworkLayout, gridLayoutConfig.getNoNetworkHeight(), false);
        // The no-result text stays hidden until a search returns an empty list.
        this.noResultText.setVisibility(View.INVISIBLE);
    }

    private void bindTextWatcher() {
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void bindSearchButton() {
        this.searchButton.setOnClickListener(new SearchButtonClickListener(this));
    }

    private void bindEditorListeners() {
        this.searchInput.setOnEditorActionListener(new EditorActionListener(this));
        this.searchInput.setOnItemClickListener(new SearchItemClickListener(this));
    }

    private void bindScrollListener() {
        this.resultListView.setOnScrollListener(new ResultScrollListener(this));
    }

    /**
     * Requests the page after the items already held, so with 40 items the request starts at 40.
     * When downloading is not allowed nothing happens, and after a scroll trigger canLoadMore then
     * stays false.
     */
    public void loadNextPage(final int attemptNumber) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            // SEARCH IN APP NEXT PAGES
            pageOffset = resultItems.size();
            SearchTask searchTask = new SearchTask();
            searchTask.configure(activity, LoadMode.END_OF_SCROLL_GET_DATA, searchQuery, resultItems.size(), attemptNumber);
            searchTask.listener = this;
            searchTask.execute("");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search runs after a delay equal to Constants.defaultImageWidth milliseconds; the
     * keyboard is hidden and focus dropped right away. Any exception is printed and swallowed.
     */
    final void performSearch() {
        try {
            new Handler().postDelayed(new SearchRunnable(this), Constants.defaultImageWidth);
            hideKeyboard();
            this.searchInput.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard is closed through the focused view's window token, so nothing happens when no
     * view has focus.
     */
    private void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds a new list controller for a first page; with no items it shows the no-result text
     * instead and leaves the scroll listener unbound.
     */
    public void showResults() {
        resultListView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);
        if (resultItems.size() != 0) {
            listController = new ReportListController(activity, resultItems, resultListView);
            listController.bindAdapter();
            // Bound only here, so a search with no results never triggers next-page loads.
            bindScrollListener();
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.INVISIBLE);
        // loadingMore is cleared 300 ms later rather than at once; until then, scroll callbacks at
        // the list end see it true and do not load the next page.
        new Handler().postDelayed(new ResetLoadingRunnable(this), 300L);
    }

    /**
     * Fetches suggestions for the current input text; empty text and a refused download both skip
     * the request.
     */
    public void loadSuggestions(int attemptNumber) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            if (searchInput.getText().toString().length() != 0) {
                AutoSearchTask searchTask = new AutoSearchTask();
                searchTask.configure(activity, searchInput.getText().toString(), attemptNumber);
                searchTask.listener = this;
                searchTask.execute("");
            }
        }
    }

    @Override
    public void onSearchSuggestions(ArrayList items, int attemptNumber) {
        if (items != null) {
            // A new adapter is built for every response, replacing the dropdown's entries.
            suggestionAdapter = new StringListAdapter(this, android.R.layout.simple_list_item_1, items);
            searchInput.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        } else {
            if (attemptNumber < 4)
                loadSuggestions(attemptNumber);
        }
    }

    /**
     * Turns the request outcome into a success or failure toast; nothing is shown when activity is
     * null.
     */
    public void onRequestSent(boolean result) {
        if (result) {
            if (activity != null)
                Toast.makeText(activity, activity.getString(R.string.request_new_app_done_String), Toast.LENGTH_LONG).show();
        } else if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.error_send_tamas), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSearchResults(ArrayList items, LoadMode itemLoadMode, int attemptNumber) {
        progressBar.setVisibility(View.INVISIBLE);
        if (items != null) {
            if (resultItems != null) {
                resultItems.addAll(items);
            } else {
                // Reached only when resultItems is null; the returned list is then used directly.
                resultItems = items;
            }
            if (itemLoadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                showResults();
            } else {
                refreshResults();
            }
        } else {
            if (attemptNumber < 4) {
                if (itemLoadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    loadFirstPage(attemptNumber);
                } else {
                    // A retried next page recomputes its offset from the current size, which did
                    // not grow on failure.
                    loadNextPage(attemptNumber);
                }
            } else {
                if (itemLoadMode.equals(LoadMode.FIRST_TIME_GET_DATA)) {
                    noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Pushes the grown list to the existing controller, so showResults must already have created
     * listController.
     */
    public void refreshResults() {
        resultListView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);
        if (resultItems.size() != 0) {
            listController.updateItems(resultItems);
            noResultText.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
        // A short page marks the end: with pageOffset 20 and a page of fewer than
        // Constants.defaultPageSize items, the size is below 20 plus that size, so loadingMore
        // becomes true and scrolling stops requesting pages.
        if (!loadingMore && resultItems.size() < (pageOffset + Constants.defaultPageSize))
            loadingMore = true;
        // Restored even after the last page; loadingMore alone then blocks further loads.
        canLoadMore = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a first-page search when the list is empty; if items are already held it just
     * redisplays them. Without download permission it shows the no-network panel, whose retry
     * button calls back into this method or loadNextPage.
     */
    public void loadFirstPage(int attemptNumber) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            // Set before the request so scroll callbacks cannot start a next-page load during the
            // first fetch.
            loadingMore = true;
            resultListView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
            if (resultItems.size() == 0) {
                // SEARCH IN APP
                SearchTask searchTask = new SearchTask();
                searchTask.configure(activity, LoadMode.FIRST_TIME_GET_DATA, searchQuery, resultItems.size(), attemptNumber);
                searchTask.listener = this;
                searchTask.execute("");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // No task will answer in this branch, so the flags are reset here instead of in
                // showResults and refreshResults.
                loadingMore = false;
                canLoadMore = true;
                showResults();
            }

        } else {
            noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
            resultListView.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactSent(Boolean success, long reportId, int attemptNumber) {
        progressBar.setVisibility(View.INVISIBLE);
        if (success != null) {
            onRequestSent(success.booleanValue());
        } else {
            if (attemptNumber < 4) {
                // The resend reuses the request fields stored by SendRequestClickListener.
                sendRequestNewApp(attemptNumber);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_LONG).show();
            }
        }
    }

    Dialog requestDialog;

    /**
     * Builds a fresh dialog on each call and stores it in requestDialog, which the send and cancel
     * handlers dismiss.
     */
    public void showRequestDialog() {
        requestDialog = new Dialog(activity, R.style.ShowVideo_Theme);
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.request_new_app_dialog);
        // Keeps the soft keyboard closed when the dialog opens.
        requestDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Button sendBtn = (Button) requestDialog.findViewById(R.id.request_new_app_dialog_send_btn);
        Button cancelBtn = (Button) requestDialog.findViewById(R.id.request_new_app_dialog_cancel_btn);
        final EditText nameInput = (EditText) requestDialog.findViewById(R.id.request_new_app_dialog_app_name);
        TextView head = (TextView) requestDialog.findViewById(R.id.request_new_app_dialog_desc);
        head.setTypeface(GigUtils.getAppTypeface(activity));
        head.setTextSize(Constants.badgeTextSize);
        nameInput.setTypeface(GigUtils.getAppTypeface(activity));
        nameInput.setTextSize(Constants.badgeTextSize);
        cancelBtn.setTypeface(GigUtils.getAppTypeface(activity));
        cancelBtn.setTextSize(Constants.badgeTextSize);
        sendBtn.setTypeface(GigUtils.getAppTypeface(activity));
        sendBtn.setTextSize(Constants.badgeTextSize);
        // The name field is handed to the send handler, which reads it at click time.
        sendBtn.setOnClickListener(new SendRequestClickListener(this,nameInput));
        cancelBtn.setOnClickListener(new CancelRequestClickListener(this));
        requestDialog.show();
    }

    /**
     * Sends the fields set by SendRequestClickListener; the progress bar stays up until
     * onContactSent.
     */
    final void sendRequestNewApp(int attemptNumber) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            ContactTask contactTask = new ContactTask();
            if (contactTask != null) {
                contactTask.setup(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity), -1L, requestTitle, requestAppName, requestDescription, attemptNumber);
                contactTask.callback = this;
                contactTask.execute("");
            }
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10: {
                if (GigUtils.isUserLoggedIn(activity)) {
                    showRequestDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    Dialog signInDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // EasyTracker reports the screen as started here and stopped in onStop, so the two calls
        // stay paired.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        loadingMore = false;
        canLoadMore = true;
        pageOffset = 0;
        searchQuery = "";
        noResultText.setVisibility(View.INVISIBLE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        titleScroller.stopAutoScroll();
        titleScroller = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleScroller = new AutoScroller(activity, titleScroll);
        // Each resume creates a new scroller, so waitForLayout runs again every time the screen
        // returns.
        titleScroller.waitForLayout();
    }
}
