/*
 * Hosts the user account screen: a TabHost with three tabs (report, downloaded apps, dashboard)
 * over a ViewPager that holds the matching fragments in the same order, so a tab index and a page
 * index name the same screen. onCreate binds the header views and wires the back and exit clicks.
 * It then builds the tabs and the pager, and restores any tab saved by onSaveInstanceState.
 * onTabChanged and onPageSelected keep tabs and pages in step.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;
import ir.pridarex.model.ColorValue;
import ir.pridarex.ui.category.CategoryPagerAdapter;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class UserAccountMain extends FragmentActivity implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

    private TabHost tabHost;
    private ViewPager viewPager;
    /**
     * Maps each tab's title string to its TabSpec record; setupTabs fills it.
     */
    private HashMap tabMap = new HashMap();
    private CategoryPagerAdapter pagerAdapter;

    Activity activity;
    RelativeLayout headerLayout;
    ImageButton backButton;
    TextView titleView;
    ImageButton exitButton;
    TextView exitText;
    LinearLayout exitLayout;

    /**
     * Read from the launching intent in onCreate and used once by setupViewPager, which resets it
     * to false.
     */
    boolean isChargeAccount = false;

    /**
     * Needs activity from initViews for the title strings, and registers the tab-change listener
     * only after all three tabs are added.
     */
    private void setupTabs(Bundle savedInstanceState) {

        this.tabHost = (TabHost) super.findViewById(android.R.id.tabhost);
        this.tabHost.setup();

        TabSpec tabSpec;

        // Each tab uses the same title string for its tag, its indicator text and its TabSpec
        // record.
        addTab(this, tabHost, tabHost.newTabSpec(activity.getString(
                R.string.user_account_report)).setIndicator(
                createTabIndicator(activity
                        .getString(R.string.user_account_report))),

                (tabSpec = new TabSpec(this, activity
                        .getString(R.string.user_account_report),
                        ReportFragment.class, savedInstanceState)));
        // The key is the tab's title, so two tabs with the same title would share one map entry,
        // the later replacing the earlier.
        tabMap.put(tabSpec.tag, tabSpec);

        addTab(this, tabHost, tabHost.newTabSpec(activity.getString(

                R.string.user_account_downloaded_apps)).setIndicator(
                createTabIndicator(activity
                        .getString(R.string.user_account_downloaded_apps))),

                (tabSpec = new TabSpec(this, activity.getString(
                        R.string.user_account_downloaded_apps),
                        TabsViewFragment.class, savedInstanceState)));
        tabMap.put(tabSpec.tag, tabSpec);

        addTab(this, tabHost, tabHost.newTabSpec(activity.getString(
                R.string.user_account_dashboard)).setIndicator(
                createTabIndicator(activity
                        .getString(R.string.user_account_dashboard))),

                (tabSpec = new TabSpec(this, activity
                        .getString(R.string.user_account_dashboard),
                        UserAccountFragment.class, savedInstanceState)));
        tabMap.put(tabSpec.tag, tabSpec);


        // Every child of the tab widget is an indicator from createTabIndicator, and its title
        // view gets the app typeface, the caption size and the white color here.
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // Style the title of every tab
        int tabCount = tabWidget.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView title = (TextView) tabWidget.getChildAt(i).findViewById(
                    android.R.id.title);
            title.setTextSize(Constants.captionTextSize);
            title.setTypeface(GigUtils.getAppTypeface(getApplicationContext()));
            title.setTextColor(activity.getResources().getColor(
                    R.color.white_color));
        }
        this.tabHost.setOnTabChangedListener(this);
    }


    /**
     * The TabHost tab gets its content from an EmptyTabContentFactory, while the pages come from
     * the ViewPager. requireNonNull throws NullPointerException if the activity is null.
     */
    private static void addTab(UserAccountMain activity, TabHost tabHost,
                               TabHost.TabSpec tabSpec, TabSpec tabInfo) {

        tabSpec.setContent(new EmptyTabContentFactory(Objects
                .requireNonNull(activity), activity));
        tabHost.addTab(tabSpec);
    }

    private View createTabIndicator(String title) {

        LayoutInflater inflater = this.getLayoutInflater();

        // Inflated with no parent, so the root layout parameters in the XML are not applied to the
        // returned view.
        View view = inflater.inflate(
                R.layout.apptheme_tab_indicator_holo, null);

        TextView tabTitle = (TextView) view.findViewById(android.R.id.title);
        tabTitle.setText(title);

        return view;

    }

    @Override
    public void onTabChanged(String tag) {

        // Tabs and pages share indexes, so the tab index selects the same page.
        int currentTab = tabHost.getCurrentTab();
        viewPager.setCurrentItem(currentTab);

    }

    /**
     * Sets activity to this first, because setupTabs and the other helpers read that field; the
     * header height comes from the grid layout config.
     */
    private void initViews() {

        activity = this;

        backButton = (ImageButton) super.findViewById(R.id.user_account_back);
        titleView = (TextView) super.findViewById(R.id.user_account_title);

        exitButton = (ImageButton) super.findViewById(R.id.user_account_exit);

        exitText = (TextView) super.findViewById(R.id.user_account_exit_txt);
        exitLayout = (LinearLayout) super.findViewById(R.id.user_account_exit_lin);

        headerLayout = (RelativeLayout) super.findViewById(R.id.user_account_header_relative);

        titleView.setTypeface(GigUtils.getAppTypeface(activity));
        titleView.setTextSize(Constants.headerTextSize);

        exitText.setTypeface(GigUtils.getAppTypeface(activity));
        exitText.setTextSize(Constants.tabTextSize);

        ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);

        GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(),
                true);
    }

    private void setupBackListener() {

        backButton.setOnClickListener(new UserAccountCloseListener(this));
    }

    private void setupExitListener() {
        exitLayout.setOnClickListener(new UserAccountLogoutListener(this));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    private void setupViewPager() {

        // The order here (report, downloaded, dashboard) must match the tab order in setupTabs,
        // since onTabChanged and onPageSelected map one index to the other.
        List fragmentList = new Vector();

        UserAccountFragment userView = new UserAccountFragment();
        Bundle data = new Bundle();

        // The flag goes to the dashboard fragment as the "isChargeAccount" argument; after this
        // the field is false whatever the intent held.
        data.putBoolean("isChargeAccount", isChargeAccount);
        userView.setArguments(data);

        isChargeAccount = false;

        TabsViewFragment downloadedView = new TabsViewFragment();

        fragmentList.add(new ReportFragment());
        fragmentList.add(downloadedView);
        fragmentList.add(userView);

        pagerAdapter = new CategoryPagerAdapter(
                super.getSupportFragmentManager(), fragmentList);


        viewPager = (ViewPager) super.findViewById(R.id.user_account_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Page changes come back to onPageSelected, which moves the tab.
        viewPager.setOnPageChangeListener(this);
    }


    /**
     * Forwards every activity result to each fragment the support FragmentManager holds. An
     * exception stops the loop and is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_account_main);

        // Without extras, or without the key, isChargeAccount stays false.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            isChargeAccount = extra.getBoolean("isChargeAccount", false);
        } else {
            isChargeAccount = false;
        }

        // Order matters: initViews sets activity, which setupTabs uses. The tab listener calls
        // into viewPager, which setupViewPager creates before any tab is selected below.
        initViews();
        setupBackListener();
        setupExitListener();
        setupTabs(savedInstanceState);

        setupViewPager();

        tabHost.setCurrentTab(3);
        viewPager.setCurrentItem(3);

        // A tab tag saved under "tab" by onSaveInstanceState overrides the default selection; a
        // failed restore is printed and the default kept.
        if (savedInstanceState != null) {
            try {
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("tab", tabHost.getCurrentTabTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics tracking starts here and stops in onStop before the superclass call.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the tab in step when the user swipes pages.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
