/*
 * Builds a header, a TabHost with two tabs and a ViewPager with one CategoryListFragment per tab,
 * then keeps the current tab and page equal through the two change listeners. onCreate must run
 * initViews before setupTabs, because the tab title loop reads the activity field that initViews
 * sets. The selected tab's tag, which is its localized label, is saved in onSaveInstanceState and
 * selected again when the activity is recreated. Analytics tracking starts and stops with the
 * activity.
 */
package ir.pridarex.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Two-tab screen (games, apps) whose tabs and ViewPager pages move together. Tab index and page
 * index are the same number, kept in step by onTabChanged and onPageSelected.
 */
public class MainCategoriesActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	ImageButton backButton;
	TextView titleView;
	Activity activity;
	RelativeLayout headerLayout;
	private CategoryPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabHost tabHost;
	/**
	 * Maps each tab label to its TabInfo; a second tab with the same label string would replace
	 * the first entry.
	 */
	private HashMap tabs = new HashMap();

	private void setupTabs(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabInfo tabInfo;

		// The tab tag and the indicator text are both the localized games label; this tag is what
		// onSaveInstanceState stores.
		TabHost.TabSpec tab = tabHost.newTabSpec(MainCategoriesActivity.this
				.getString(R.string.category_games)).setIndicator(
				createTabIndicator(MainCategoriesActivity.this
						.getString(R.string.category_games)));
		tabInfo = new TabInfo(this, MainCategoriesActivity.this
				.getString(R.string.category_games),
				CategoryListFragment.class, savedInstanceState);
		addTab(this, tabHost, tab, tabInfo);
		this.tabs.put(tabInfo.tabLabel, tabInfo);

		tab = tabHost.newTabSpec(MainCategoriesActivity.this
				.getString(R.string.category_apps)).setIndicator(
				createTabIndicator(MainCategoriesActivity.this
						.getString(R.string.category_apps)));
		tabInfo = new TabInfo(this, this.getString(R.string.category_apps),
				CategoryListFragment.class, savedInstanceState);
		addTab(this, tabHost, tab, tabInfo);
		this.tabs.put(tabInfo.tabLabel, tabInfo);

		// Set font, size and color of every tab title
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Styles the title view inside each indicator added above; the cast relies on every
		// indicator holding a TextView with android.R.id.title, which createTabIndicator inflates.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(Constants.bodyTextSize);
			tv.setTypeface(GigUtils.getAppTypeface(getApplicationContext()));
			tv.setTextColor(activity.getResources().getColor(R.color.white_color));
			
		}
		this.tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Adds Tab
	 */
	@SuppressWarnings("static-access")
	private static void addTab(MainCategoriesActivity activity,
			TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {

		// Attach a Tab view factory to the spec
		tabSpec.setContent(new DummyTabContentFactory(Objects
				.requireNonNull(activity), activity));
		// The content factory is set before addTab because TabHost rejects a spec that has no way
		// to create its content.
		tabHost.addTab(tabSpec);

	}

	/**
	 * Creates The Indicator For Each Tab
	 */
	private View createTabIndicator(String title) {
		// Inflated without a parent, so the TabWidget supplies layout parameters when the view is
		// added as an indicator.
		View view = getLayoutInflater().inflate(
				R.layout.apptheme_tab_indicator_holo, null);
		((TextView) view.findViewById(android.R.id.title)).setText(title);
		return view;
	}

	private void initViews() {
		// Set first, since the typeface, the size config and setupTabs all use this field.
		activity = this;

		backButton = (ImageButton) findViewById(R.id.main_category_back);
		titleView = (TextView) findViewById(R.id.main_category_title);
		headerLayout = (RelativeLayout) findViewById(R.id.main_category_header_relative);

		titleView.setTypeface(GigUtils
				.getAppTypeface(this));
		titleView.setTextSize(Constants.headerTextSize);

		ColorValue viewSizes = GigUtils.getGridLayoutConfig(activity);

		GigUtils.setViewHeight(activity, headerLayout, viewSizes.getHeaderHeight(), true);
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new MainCategoriesBackListener(this));
	}

	private void setupViewPager() {
		List<Fragment> fragments = new Vector<Fragment>();

		// setting initial fragments
		for (int i = 0; i < 2; i++) {
			// Page i gets categoryTabId i, so the two pages load different lists and the page
			// index matches the index of the tab added in setupTabs.
			Fragment initialFragment = new CategoryListFragment();

			Bundle fragmentBundle = new Bundle();
			fragmentBundle.putInt("categoryTabId", i);
			initialFragment.setArguments(fragmentBundle);

			fragments.add(initialFragment);
		}

		pagerAdapter = new CategoryPagerAdapter(super.getSupportFragmentManager(),
				fragments);
		viewPager = (ViewPager) super.findViewById(R.id.main_categories_viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Page swipes report to onPageSelected, which moves the tab to match.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Mirrors the page into the tab; onTabChanged then sets the pager to the same position.
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_categories_activity);
		initViews();
		setupBackButton();
		setupTabs(savedInstanceState);
		setupViewPager();
		tabHost.setCurrentTab(2);
		viewPager.setCurrentItem(2);

		// Restore the previously selected tab from the saved instance, if any
		if (savedInstanceState != null) {
			try {
				// The tag saved by onSaveInstanceState is the tab label; exceptions here are only
				// printed, leaving the earlier selection.
				tabHost.setCurrentTabByTag(
						savedInstanceState.getString("tab"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("tab", tabHost.getCurrentTabTag()); // save
			// the tab selected

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();

	}

	@Override
	public void onTabChanged(String tabId) {
		// Reads the index rather than the tag, since tabs and pages share the same numbering.
		int pos = tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(pos);
	}

}
