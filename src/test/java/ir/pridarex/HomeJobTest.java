/*
 * Drives the store's main screen end to end under Robolectric, against the test server that
 * StoreTestSupport resets and stubs. Each test launches MainActivity the way the launcher would.
 * It then polls with waitUntil until the home grids hold items, because loading runs on background
 * tasks that only finish while the main looper is idled. Intents the screen starts are read back
 * from the shadow activity. Where the target screen matters, that intent is built into a second
 * activity so its list can be checked. Tests that stub the server down set it back up before
 * waiting for a successful load.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.resetServer;
import static ir.pridarex.StoreTestSupport.settle;
import static ir.pridarex.StoreTestSupport.stub;
import static ir.pridarex.StoreTestSupport.texts;
import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.AboutUs;
import ir.pridarex.ui.setting.Download;
import ir.pridarex.ui.setting.Favorite;
import ir.pridarex.ui.setting.SettingInterface;
import ir.pridarex.ui.setting.SupportInterface;
import ir.pridarex.ui.setting.Update;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.ui.tabs.MoreTab;
import ir.pridarex.ui.tabs.SpecialTab;
import ir.pridarex.util.Constants;

/** Job: open the store (issue 7) — home tabs, banners, grids, "more" lists, special list, retry panel, back presses. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
	/**
	 * The activity of the latest launch(); a second launch in the same test replaces it, so later
	 * view lookups read the newer screen.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		// Runs before every test; the tests below expect the server to answer normally unless they
		// stub an outage themselves.
		resetServer();
	}

	/** Launches the store from its manifest's launcher entry, as Android does. */
	void launch() {
		// Takes the launch intent from the package manager, so the activity starts with the same
		// intent the launcher entry in the manifest would give it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.pridarex");
		// setup() takes the activity through create, start, resume and making it visible, so its
		// views exist when this returns; the data they show arrives later.
		main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	<T extends View> T view(int id) {
		// The generic return lets callers assign to any view type without a cast; a wrong type
		// fails only at the assignment, with a ClassCastException.
		return main.findViewById(id);
	}

	/**
	 * The first grid holding at least one item is the signal, used throughout, that the home
	 * request has come back and been bound. The null check matters because the grid may not be
	 * inflated yet.
	 */
	boolean homeFilled() {
		return view(R.id.home_grid1_grid) != null && ((AdapterView<?>) view(R.id.home_grid1_grid)).getCount() > 0;
	}

	/** Lets time pass for the screen's layout pass. */
	static void layout() {
		// Idling the paused main looper for 100 ms runs posted messages, and delayed ones that
		// fall due in that window, including layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets a second pass while the screen draws its frames (the drawer slides in on them). */
	void frames() {
		// Ten rounds give the drawer 1 s of looper time in total. Each round also draws the whole
		// window into a 1x1 bitmap, so work that advances on drawing runs too.
		for (int i = 0; i < 10; i++) {
			layout();
			main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	Intent next() {
		// Consumes the next recorded started intent, so successive calls each see a different one;
		// it returns null when none is left, which the drawer test relies on.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void homeFillsFromTheServerAndOpensAnApp() {
		launch();
		assertTrue(waitUntil(this::homeFilled, 20000));
		layout();
		// Collects every string in the window, so tab titles, section titles, app names, prices
		// and mixed-script titles are all checked in one pass.
		List<String> shown = texts(main.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Games", "Apps برنامه", "Home", "New", "Top games", "Best apps",
				"Football Cup", "8000 Toman", "Free", "English Words واژه", main.getString(R.string.title_special))));
		// The first cell of the second grid and its first text give the title that the detail
		// intent must carry unchanged, together with a positive app id.
		View cell = ((TwoWayGridView) view(R.id.home_grid2_grid)).getChildAt(0);
		String name = texts(cell).get(0);
		cell.performClick();
		Intent detail = next();
		assertEquals(AppDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(name, detail.getStringExtra(Constants.appTitleKey));
		assertTrue(detail.getLongExtra(Constants.appIdKey, -1) > 0);
	}

	@Test
	public void keywordTabAndMoreListShowTheKeywordsAppsAndPagingEndsOnAShortPage() {
		launch();
		assertTrue(waitUntil(this::homeFilled, 20000));
		// the "Games" tab (keyword top-games) shows that keyword's apps
		((TabWidget) view(android.R.id.tabs)).getChildTabViewAt(0).performClick();
		// Tab 0 is the Games tab; clicking it must move the pager to page 0.
		assertEquals(0, ((ViewPager) view(R.id.main_viewPager)).getCurrentItem());
		assertTrue(waitUntil(() -> {
			layout();
			// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
			// this finds the page of tab 0. The negative check shows the page is filtered by its
			// keyword rather than listing every app.
			List<String> page = texts(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":0").getView());
			return page.contains("Football Cup") && !page.contains("Photo Share");
		}, 20000));

		// the section's "more" opens MoreTab with the section's keyword
		view(R.id.home_grid2_more).performClick();
		Intent moreIntent = next();
		assertEquals("top-games", moreIntent.getStringExtra(Constants.tabTypeIdKey));
		// Builds MoreTab from the very intent the home sent, so the keyword extra is what drives
		// its request.
		MoreTab more = Robolectric.buildActivity(MoreTab.class, moreIntent).setup().get();
		ListView list = more.findViewById(R.id.more_tab_list);
		View progress = more.findViewById(R.id.more_tab_please_wait);
		// Waiting for both an adapter and a hidden progress view avoids reading the count in the
		// middle of a load.
		assertTrue(waitUntil(() -> list.getAdapter() != null && progress.getVisibility() != View.VISIBLE, 20000));
		int n = list.getAdapter().getCount();
		assertEquals(4, n);
		assertEquals("Top games", ((TextView) more.findViewById(R.id.more_tab_title)).getText().toString());
		// at the end of the list the next page is asked for; it comes back short, which ends the paging
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports the last item as visible (first 0, visible n, total n), which is what asks for
		// the next page; the progress view must show at once.
		scroll.onScroll(list, 0, n, n);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(waitUntil(() -> progress.getVisibility() != View.VISIBLE, 20000));
		// A second scroll after the short page makes no new request, so the progress view stays
		// invisible and the count stays at 4.
		scroll.onScroll(list, 0, n, n);
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(n, list.getAdapter().getCount());
		assertFalse(StoreTestSupport.calledOverPlainHttp("app/type"));
	}

	@Test
	public void bannersOpenAnAppPageAListOrALink() {
		launch();
		assertTrue(waitUntil(this::homeFilled, 20000));
		ImageView banner = view(R.id.home_grid1_banner_img1); // the loaded image replaces the placeholder
		// getCreatedFromResId keeps the placeholder's id until the loaded image replaces it, so
		// the clicks below are made on loaded banners.
		assertTrue(waitUntil(() -> shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.wait, 20000));
		view(R.id.home_grid1_banner_img1).performClick();
		Intent app = next();
		assertEquals(AppDetail.class.getName(), app.getComponent().getClassName());
		// Each grid's banners lead to a different kind of target. The first grid's first banner
		// opens app id 2, the second grid's second banner opens the editors list, and the third
		// grid's second banner opens an external address for viewing.
		assertEquals(2L, app.getLongExtra(Constants.appIdKey, -1));
		view(R.id.home_grid2_banner_img2).performClick();
		Intent list = next();
		assertEquals(MoreTab.class.getName(), list.getComponent().getClassName());
		assertEquals("editors", list.getStringExtra(Constants.tabTypeIdKey));
		view(R.id.home_grid3_banner_img2).performClick();
		Intent link = next();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://store.example/developer/501", link.getDataString());
	}

	@Test
	public void serverDownShowsTheRetryPanelAfterTheRetriesAndRetryWorksOnceItIsBack() {
		// The outage is stubbed before launch, so the very first home load already fails.
		stub("down?value=1");
		launch();
		// The panel appears only after the retries give up, hence a long wait rather than an
		// immediate check.
		assertTrue(waitUntil(() -> view(R.id.home_no_network_linear__) != null
				&& view(R.id.home_no_network_linear__).getVisibility() == View.VISIBLE, 20000));
		assertEquals(main.getString(R.string.error_and_retry), ((TextView) view(R.id.home_no_network_tv__)).getText().toString());
		stub("down?value=0");
		view(R.id.home_no_network_btn__).performClick();
		// while the home loads again, its special button opens the special list
		view(R.id.home_special__).performClick();
		Intent special = next();
		assertEquals(SpecialTab.class.getName(), special.getComponent().getClassName());
		assertTrue(waitUntil(this::homeFilled, 20000));
		// After a successful reload the panel returns to INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, view(R.id.home_no_network_linear__).getVisibility());
		SpecialTab sp = Robolectric.buildActivity(SpecialTab.class, special).setup().get();
		ListView spList = sp.findViewById(R.id.special_tab_list);
		// The special list of the test data holds three items.
		assertTrue(waitUntil(() -> spList.getAdapter() != null && spList.getAdapter().getCount() == 3, 20000));
	}

	@Test
	public void cachedTabsAreBuiltOnceWhenTheTitleFetchIsRetried() {
		launch();
		assertTrue(waitUntil(this::homeFilled, 20000));
		int tabs = ((TabWidget) view(android.R.id.tabs)).getTabCount();
		// the next start builds its tabs from the cached keywords; every first request loses its answer and is retried
		List<Runnable> held = new ArrayList<>();
		// The second launch queues its AsyncTasks instead of running them. reset restores the
		// normal executor before the held tasks run, so only those first requests meet the outage.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		launch();
		ShadowPausedAsyncTask.reset();
		stub("down?value=1");
		for (Runnable r : held)
			r.run();
		// Set back up before waiting, so the retries that follow succeed.
		stub("down?value=0");
		assertTrue(waitUntil(this::homeFilled, 20000));
		// settle leaves time for any late, duplicate tab building. The tab count must then match
		// the first launch, so a retried title fetch does not add the cached tabs twice.
		settle(2000);
		assertEquals(tabs, ((TabWidget) view(android.R.id.tabs)).getTabCount());
	}

	@Test
	public void specialListShowsAfterAFailedLoadAndKeepsItsItemsOffline() {
		stub("down?value=1");
		// Kept as a controller, not just the activity, so its lifecycle can be driven again later.
		ActivityController<SpecialTab> c = Robolectric.buildActivity(SpecialTab.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialTab.class)).setup();
		SpecialTab sp = c.get();
		View panel = sp.findViewById(R.id.special_tab_no_network_linear);
		ListView list = sp.findViewById(R.id.special_tab_list);
		// On a failed load the list turns INVISIBLE and the retry panel VISIBLE.
		assertTrue(waitUntil(() -> panel.getVisibility() == View.VISIBLE && list.getVisibility() == View.INVISIBLE, 20000));
		stub("down?value=0");
		sp.findViewById(R.id.special_tab_no_network_btn).performClick();
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));
		assertEquals(View.VISIBLE, list.getVisibility());
		// offline, a restart shows the items it holds
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) sp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Marks both mobile and wifi as disconnected, so on restart the activity sees no network.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		// Drives the same instance through a restart rather than building a new one, so the same
		// views and adapter are checked afterwards.
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void drawerOpensFromTheRightAndEachEntryOpensItsScreen() {
		launch();
		view(R.id.main_setting).performClick();
		frames();
		// drawerLayout and slideMenuList are static fields of MainActivity, read there rather than
		// looked up in this instance's views.
		assertTrue(MainActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		ListView menu = MainActivity.slideMenuList;
		assertEquals(12, menu.getAdapter().getCount());
		assertEquals(main.getString(R.string.signup_signin), texts(menu.getChildAt(0)).get(0));
		// screens maps each of the twelve positions to the activity it must start. null marks
		// entries that show a dialog, start an implicit intent, or are a separator.
		Class<?>[] screens = { null, null, Download.class, Update.class, Favorite.class, null, null, null,
				SupportInterface.class, null, SettingInterface.class, AboutUs.class };
		for (int pos = 0; pos < 12; pos++) {
			Dialog before = ShadowDialog.getLatestDialog();
			// ListView keeps views only for visible rows, so the row view is taken at pos minus
			// the first visible position; this needs all twelve rows laid out.
			menu.performItemClick(menu.getChildAt(pos - menu.getFirstVisiblePosition()), pos, menu.getItemIdAtPosition(pos));
			// Lets the posted work of the click run before the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent started = next();
			if (screens[pos] != null) {
				assertEquals(screens[pos].getName(), started.getComponent().getClassName());
			} else if (pos == 0 || pos == 1 || pos == 6) { // account and charge: the sign-in gate for a new user
				// before is the latest dialog prior to this click, so a new dialog that is showing
				// proves this click opened it. It is dismissed so the next row starts clean.
				assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
				ShadowDialog.getLatestDialog().dismiss();
			} else if (pos == 7) {
				assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
			} else if (pos == 9) {
				// This entry starts a chooser wrapping an ACTION_SEND, whose text must contain the
				// recommend link string.
				Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, share.getAction());
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.main_recommend_to_others_link)));
			} else {
				assertEquals(null, started); // the separator
			}
		}
	}

	void back() {
		// Sends the down and up events of one real key press, since the activity may act on
		// either.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void secondBackPressWithinTwoSecondsClosesTheStore() {
		launch();
		back();
		assertEquals(main.getString(R.string.main_back_peressed), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2.1 s passes the two-second window, so the next press counts as a first press again and
		// must not finish; only the press right after it does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}
}
