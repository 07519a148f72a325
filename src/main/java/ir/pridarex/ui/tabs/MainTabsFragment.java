/*
 * Builds the main screen: a TabHost row of titled indicators kept in step with a ViewPager of
 * pages, plus a header with search, settings and an update-count badge. onCreateView binds the
 * views and calls loadData. loadData builds tabs from cached titles, or else waits for TitleTask
 * to call back onTabTitles. initContent then builds the pages and starts the store-version,
 * suggest-text and install-count requests. Background tasks report back through the listener
 * methods and are retried while their counter stays below 4, after which defaults are used. The
 * update list, badge views and activity are static, so refreshUpdateBadge needs no instance but
 * works only after bindViews has run.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.FragmentTabAdapter;
import ir.pridarex.database.KeywordTable;
import ir.pridarex.database.SettingDao;
import ir.pridarex.listener.TabTitlesListener;
import ir.pridarex.listener.ContextListListener;
import ir.pridarex.listener.GigUpdateListener;
import ir.pridarex.listener.SuggestTextListener;
import ir.pridarex.model.ItemState;
import ir.pridarex.model.PageCursor;
import ir.pridarex.model.TitledPair;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.DownloadUiHelper;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.ViewAnimator;
import ir.pridarex.webservice.AppUpdateListTask;
import ir.pridarex.webservice.GigUpdateTask;
import ir.pridarex.webservice.InstallCountTask;
import ir.pridarex.webservice.SuggestTextTask;
import ir.pridarex.webservice.TitleTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class MainTabsFragment extends Fragment implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, TabTitlesListener, GigUpdateListener, ContextListListener, SuggestTextListener {

    /**
     * Shared by every instance. It is replaced by each onAppUpdates result, and when it is null or
     * empty the badge is hidden.
     */
    static ArrayList updateList;
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabWidget tabWidget;

    private HorizontalScrollView tabScrollView;
    RelativeLayout logoLayout;
    ImageButton settingButton;
    RelativeLayout searchLayout;
    private ImageButton searchButton;
    /**
     * The three badge views are static so refreshUpdateBadge can reach them; bindViews assigns
     * them.
     */
    private static TextView updateCountText;
    private static ImageButton updateButton;
    private static RelativeLayout updateLayout;
    LinearLayout headerLayout;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Set together with pendingSwipe by onPageScrollStateChanged when a drag starts, and cleared
     * on the next state change.
     */
    private boolean pageDragging;
    private boolean pendingSwipe;
    /**
     * Keyed by tab title, so two titles that are equal leave only the later TabInfo in the map.
     */
    private HashMap tabInfos = new HashMap();
    /**
     * Holds one TitledPair per title tab, in display order. The home tab is not in this list; it
     * is always added after these.
     */
    ArrayList tabItems;
    /**
     * Set in onCreateView and read by the listeners in this package to build and start intents.
     */
    static Activity activity;

    static {
        updateList = new ArrayList();
    }

    /**
     * Shows the badge with the list size when there is at least one update; for example, 3 updates
     * shows "3". Otherwise it hides the badge. The size, or 0 for a null list, is also passed to
     * the menu counter, but not when an exception is caught.
     */
    public static void refreshUpdateBadge() {

        try {
            if (updateList != null) {
                if (updateList.size() > 0) {
                    updateLayout.setVisibility(View.VISIBLE);
                    updateCountText.setText(String.valueOf(updateList.size()));
                } else {
                    updateLayout.setVisibility(View.INVISIBLE);
                }
                MainActivity.updateMenuCounter(updateList.size());
            } else {
                updateLayout.setVisibility(View.INVISIBLE);
                MainActivity.updateMenuCounter(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateLayout.setVisibility(View.INVISIBLE);
        }
    }

    com.google.analytics.tracking.android.EasyTracker tracker = null;

    /**
     * Reports the install with the telephony device id only when list downloads are allowed and
     * the addDownloadCounterKey preference is still false. This method does not set that
     * preference itself.
     */
    private void sendInstallCount() {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            if (!GigUtils.getBooleanPreference(activity,
                    Constants.addDownloadCounterKey)) {
                String deviceId = ((TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
                InstallCountTask install = new InstallCountTask();
                install.setup(activity, deviceId);
                install.execute("");
            }
        }
    }

    /**
     * Starts a GigUpdateTask whose result comes back in onGigUpdate. It does nothing when list
     * downloads are not allowed.
     */
    private void checkGigUpdate() {
        // check for a newer store version
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {

            GigUpdateTask gigUpdateTask = new GigUpdateTask();
            gigUpdateTask.callback = this;
            gigUpdateTask.applyNetworkTimeouts(activity);
            gigUpdateTask.execute("");
        }
    }


    /**
     * Starts with an empty update list. fetchUpdateList(0) replaces it when its task calls back.
     */
    private void refreshMainViews() {
        // Runs on every setupContent call, so each rebuild starts the service check and rescans
        // installed packages and download folders.
        GigUtils.startDownloadServiceIfNeeded(activity);
        GigUtils.refreshInstalledPackages(activity);
        DownloadUiHelper.scanDownloadFolders(activity);

        updateList = new ArrayList();
        fetchUpdateList(0);

        GigUtils.setViewHeight(activity, logoLayout,
                (GigUtils.getScreenSizeDimen(activity, true)), true);
        GigUtils.setViewHeight(activity, headerLayout,
                (GigUtils.getScreenSizeDimen(activity, false)), true);

    }

    private void setSearchClickListener() {
        searchButton.setOnClickListener(new OpenSearchListener(this));
    }

    private void setSettingClickListener() {
        settingButton.setOnClickListener(new OpenDrawerListener(this));
    }


    private void setUpdateClickListeners() {

        updateButton.setOnClickListener(new OpenUpdateListener(this));
        updateLayout.setOnClickListener(new OpenUpdateLayoutListener(this));
        updateCountText.setOnClickListener(new OpenUpdateCountListener(this));

    }

    /**
     * Pages are built in the same order that addTabs adds indicators: one TabContentFragment per
     * tabItems entry, then the home page last, so page i matches tab i. Each page's "tabId"
     * argument is the item's subtitle, while its tab tag is the title. The styling loop only
     * reaches indicators that addTabs has already created.
     */
    private void setupTabs() {
        List fragments = new Vector();

        for (TitledPair item : (ArrayList<TitledPair>) tabItems) {
            TabContentFragment tabFrag = new TabContentFragment();
            Bundle b = new Bundle();
            b.putString("tabId", item.getSubtitle());
            tabFrag.setArguments(b);
            fragments.add(tabFrag);
        }
        fragments.add(instantiate(activity,
                HomeTab.class.getName()));

        this.pagerAdapter = new FragmentTabAdapter(this.getFragmentManager(),
                fragments);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            // The indicator layout must contain android.R.id.title. Otherwise tv is null, and the
            // exception is caught in setupContent, leaving the setup half done.
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(Constants.bodyTextSize);
            tv.setTypeface(GigUtils.getAppTypeface(activity));
            tv.setTextColor(activity.getResources().getColor(R.color.white_color));
        }

    }

    private View createTabIndicator(String tabItem) {

        View view = activity.getLayoutInflater().inflate(
                R.layout.apptheme_tab_indicator_holo, null);
        TextView t = (TextView) view.findViewById(android.R.id.title);
        t.setText(tabItem);
        return view;
    }

    /**
     * Writes the default recommend text only when the stored message is null or empty. An existing
     * text is kept.
     */
    private void saveDefaultRecommendText(Context c) {
        ItemState itemState = SettingDao.getSetting(c);
        if (itemState.getRecommendMessage() != null) {
            if (itemState.getRecommendMessage().equals("")) {

                itemState.setRecommendMessage(c.getResources().getString(R.string.main_recommend_to_others_message));
                SettingDao.updateSetting(c, itemState);
            }
        } else {
            itemState.setRecommendMessage(c.getResources().getString(R.string.main_recommend_to_others_message));
            SettingDao.updateSetting(c, itemState);
        }
    }

    /**
     * The counter goes to the task and comes back in onSuggestText for retries. If downloads are not
     * allowed or setup throws, the default text is used instead.
     */
    private void loadSuggestText(Context c, int counter) {
        try {

            // This request is gated by FOR_CHECK_UPDATE_PROGRAMS, whereas the title, update and
            // install requests use FOR_LOAD_LISTS.
            if (GigUtils.canDownloadOn(c,
                    DownloadMode.FOR_CHECK_UPDATE_PROGRAMS)) {

                SuggestTextTask suggestTask = new SuggestTextTask();
                suggestTask.configure(c, counter);
                suggestTask.callback = this;
                suggestTask.execute("");
            } else {
                saveDefaultRecommendText(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveDefaultRecommendText(c);
        }
    }

    /**
     * With forceCache and a non-empty cache, the tabs are built at once. A TitleTask result then
     * only refreshes the cache, and new titles show on a later launch. With an empty cache tabItems
     * is emptied so that onTabTitles builds the tabs. A retry (no forceCache) keeps tabItems as
     * the first call left it, so tabs are not built twice. Offline with no cache, only the home tab
     * is built.
     */
    private void loadData(Bundle savedInstanceState, boolean forceCache, int counter) {
        // load tabs
        if (forceCache) {
            tabItems = KeywordTable.loadKeywords(activity);
            if (tabItems != null && tabItems.size() > 0) {
                initContent(savedInstanceState);
            } else {
                tabItems = new ArrayList();
            }
        }
        // A title request is sent whenever list downloads are allowed, even after cached tabs were
        // built. Its result is then handled by onTabTitles.
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {

            TitleTask titleTask = new TitleTask();
            titleTask.callback = this;
            titleTask.configure(activity, savedInstanceState, counter);
            titleTask.execute("");
        } else {
            if (tabItems == null) {
                tabItems = new ArrayList();
                initContent(savedInstanceState);
            } else if (tabItems.size() == 0) {
                tabItems = new ArrayList();
                initContent(savedInstanceState);
            }
        }

    }

    /**
     * Fills every view field, including the static badge views that refreshUpdateBadge reads, and
     * wires the header click handlers. It has to run before loadData can build any tabs.
     */
    private void bindViews(View rootView) {
        GigUtils.initDimensions(activity);

        tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalscrollview);
        searchButton = (ImageButton) rootView.findViewById(R.id.main_search_btn);
        updateButton = (ImageButton) rootView.findViewById(R.id.main_update);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.main_update_rel);
        updateCountText = (TextView) rootView.findViewById(R.id.main_count_of_update);
        logoLayout = (RelativeLayout) rootView.findViewById(R.id.main_logo_and_setting_btn_relative);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.main_search_and_user_acoount_btn_relative);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.main_header_lin);
        settingButton = (ImageButton) rootView.findViewById(R.id.main_setting);

        updateCountText.setTextSize(Constants.badgeTextSize);
        updateCountText.setTypeface(GigUtils.getAppTypeface(activity));

        viewPager = (ViewPager) rootView.findViewById(R.id.main_viewPager);

        tabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

        setSearchClickListener();
        setUpdateClickListeners();
        setSettingClickListener();
    }

    private static void addTab(MainTabsFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec,
                               TabInfo tabInfo) {
        // Every tab gets an empty placeholder view as content. Objects.requireNonNull throws
        // before the tab is added if fragment is null.
        tabSpec.setContent(new DummyTabContentFactory(Objects.requireNonNull(fragment), activity));
        tabHost.addTab(tabSpec);

    }

    /**
     * The AppUpdateListTask result arrives in onAppUpdates along with this counter. If the task
     * cannot be set up, the badge is refreshed from the current list.
     */
    private void fetchUpdateList(int counter) {
        try {
            AppUpdateListTask appList = new AppUpdateListTask();
            appList.init(activity, counter);
            appList.callback = this;
            appList.execute("");
        } catch (Exception e) {
            refreshUpdateBadge();
        }
    }

    /**
     * Builds the tabs before the store update check. The shortcut flag is reset and the text
     * check runs only after an app update.
     */
    private void initContent(Bundle savedInstanceState) {
        setupContent(savedInstanceState);
        checkGigUpdate();
        if (GigUtils.isAppUpdated(activity)) {
            GigUtils.saveBooleanPreference(activity,
                    Constants.shortcutKey, false);
            loadSuggestText(activity, 0);
        }
        GigUtils.runFirstLaunchSetup(activity);
        sendInstallCount();
        GigUtils.startUpdateCheck(activity);
    }

    /**
     * The order matters: addTabs creates indicators and tags, setupTabs styles them and builds the
     * pages, and then both widgets select the last index. Any exception is only printed, which can
     * leave the screen partly built.
     */
    private void setupContent(Bundle savedInstanceState) {
        try {
            refreshMainViews();
            addTabs(savedInstanceState);
            if (savedInstanceState != null) {
                try {
                    tabHost.setCurrentTabByTag(
                            savedInstanceState.getString("tab")
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setupTabs();
            // The last index is the home tab, because addTabs adds it after every title tab; with
            // 3 title tabs it is index 3.
            tabHost.setCurrentTab(tabWidget.getChildCount() - 1);
            viewPager.setCurrentItem(tabWidget.getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tabHost.setup must run before any addTab call. Every TabInfo shares one argument bundle,
     * which is the saved state when restoring. Titles double as tab tags, so setCurrentTabByTag
     * and onSaveInstanceState work with titles.
     */
    private void addTabs(Bundle savedInstanceState) {
        this.tabHost.setup();
        Bundle tabArguments;
        if (savedInstanceState != null) {
            tabArguments = savedInstanceState;
        } else {
            tabArguments = new Bundle();
        }
        if (this.tabInfos == null) {
            this.tabInfos = new HashMap();
        }
        Iterator<TitledPair> iterator = ((ArrayList<TitledPair>) this.tabItems).iterator();
        while (iterator.hasNext()) {

            String title = iterator.next().getTitle();
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(title).setIndicator(createTabIndicator(title));
            TabInfo tabInfo = new TabInfo(this, title, TabContentFragment.class, tabArguments);
            addTab(this, this.tabHost, tabSpec, tabInfo);
            this.tabInfos.put(tabInfo.tabId, tabInfo);

        }
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(this.getString(R.string.HomeTab_String)).setIndicator(createTabIndicator(this.getString(R.string.HomeTab_String)));
        TabInfo tabInfo = new TabInfo(this, this.getString(R.string.HomeTab_String), HomeTab.class, tabArguments);
        addTab(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tabId, tabInfo);
        this.tabHost.setOnTabChangedListener(this);

    }

    /**
     * The activity is stored before bindViews because the helpers and listeners read the static
     * field. loadData is started with forceCache true and counter 0, the first attempt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.main, container, false);
        bindViews(rootView);
        loadData(savedInstanceState, true, 0);
        return rootView;
    }

    /**
     * Only clears pendingSwipe on the first scroll callback after a drag begins; the offset test
     * changes no state.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        try {
            if (pendingSwipe) {
                if (0.5F > positionOffset) {
                    tabItems.size();
                }
                pendingSwipe = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list means the fetch failed, so it is retried with the returned counter while that is
     * below 4. Once the counter reaches 4, the badge is hidden because updateList is now null. A
     * non-null list, even an empty one, is kept and shown.
     */
    @Override
    public void onAppUpdates(Context c, ArrayList updateApps, int counter) {
        updateList = updateApps;
        if (updateList != null) {
            refreshUpdateBadge();
        } else {
            if (counter < 4) {
                fetchUpdateList(counter);
            } else {
                refreshUpdateBadge();
            }
        }
    }

    /**
     * Points the result at the cached file for its version, then compares that version with the
     * installed versionCode. A newer version, for example 42 against 40, shows the update dialog.
     * An equal or older one deletes the cached file and clears downloadKey. A null result does
     * nothing.
     */
    @Override
    public void onGigUpdate(PageCursor result) {
        if (result != null) {
            try {
                result.setFilePath(GigUtils.getCachedFilePath(
                        activity, "gig",
                        result.getVersion()));
                int versionCode = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (result.getVersion() > versionCode) {
                    GigUtils.createGigUpdateDialog(
                            activity, result).show();

                } else {
                    try {
                        File f = new File(result.getFilePath());
                        if (f != null) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GigUtils.saveBooleanPreference(
                            activity, Constants.downloadKey, false);

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Non-empty text overwrites the stored message. Empty text stores the default only if no
     * message is stored yet. A null result is retried while the counter is below 4, and after that
     * the default is used.
     */
    @Override
    public void onSuggestText(String result, int counter) {
        if (result != null) {
            ItemState itemState = SettingDao.getSetting(activity);
            if (result.equals("")) {
                // get app text if needed
                saveDefaultRecommendText(activity);
            } else {
                itemState.setRecommendMessage(result);
                SettingDao.updateSetting(activity, itemState);
            }
        } else {
            if (counter < 4) {
                loadSuggestText(activity, counter);
            } else {
                saveDefaultRecommendText(activity);
            }
        }

    }

    /**
     * An empty tabItems means no tabs have been built yet, so the first non-null list becomes
     * tabItems, is cached, and builds the tabs. When tabs already exist, new titles are only
     * cached. After four failed attempts, only the home tab is built, and only if the cache is
     * also empty; with a cache present, loadData has already built tabs from it.
     */
    @Override
    public void onTabTitles(ArrayList items, Bundle b, int counter) {

        if (items != null) {
            if (tabItems.size() == 0) {
                tabItems = items;
                KeywordTable.saveKeywords(activity, items);
                initContent(b);
            } else {
                KeywordTable.saveKeywords(activity, items);
            }

        } else {

            if (counter < 4) {
                loadData(b, false, counter);
            } else {
                ArrayList list = KeywordTable
                        .loadKeywords(activity);
                if (list == null) {
                    new ArrayList();
                    initContent(b);
                } else if (list.size() == 0) {
                    new ArrayList();
                    initContent(b);
                }
            }
        }
    }

    /**
     * Mirrors a swipe onto the TabHost. If that throws, the indicators are added again without
     * saved arguments.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            tabHost.setCurrentTab(position);
        } catch (Exception e) {
            addTabs(null);
        }
    }

    /**
     * State 1 is ViewPager.SCROLL_STATE_DRAGGING. The first drag sets both flags, and the next
     * state change of any kind clears pageDragging.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            if (pageDragging || state != 1) {
                pageDragging = false;
            } else {
                pageDragging = true;
                pendingSwipe = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Saves the current tag, which is the tab's title, so addTabs and setCurrentTabByTag
            // can find the same tab after recreation.
            outState.putString("tab", tabHost.getCurrentTabTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Mirrors a tab selection onto the ViewPager and scrolls the indicator strip so the chosen tab
     * is visible. When tabHost is null, setupContent runs first, and its failures are only
     * printed.
     */
    @Override
    public void onTabChanged(String tabId) {
        try {

            if (tabHost == null) {
                setupContent(null);
            }
            int pos = tabHost.getCurrentTab();
            viewPager.setCurrentItem(pos);
            ViewAnimator.scrollTabIntoView(tabHost, tabScrollView, pos);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
