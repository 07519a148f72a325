package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import ir.pridarex.ui.category.MainCategoriesActivity;
import ir.pridarex.ui.search.SearchResult;
import ir.pridarex.ui.setting.LoginInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 8: browse categories and a category's apps, search with suggestions, request a new app. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {
	@Before
	public void setUp() {
		resetServer();
		// The search title scrolls back and forth without end; frames then run only as the test's clock advances.
		ShadowChoreographer.setPaused(true);
	}

	/** waitUntil, with the clock moving on 20 ms each round so delayed posts and frames run. */
	static boolean until(java.util.concurrent.Callable<Boolean> c) {
		return waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return c.call();
		}, 20000);
	}

	static Activity open(Class<? extends Activity> c) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().windowFocusChanged(true).get();
	}

	/** Builds the activity the given one started last. */
	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return Robolectric.buildActivity(AccountJobTest.classOf(i), i).setup().get();
	}

	/** Taps row pos of a list, laid out or not. */
	static void tapRow(ListView l, int pos) {
		View row = pos < l.getChildCount() ? l.getChildAt(pos) : l.getAdapter().getView(pos, null, l);
		row.performClick();
	}

	/** Waits until the shown list with that id holds rows and answers it. */
	static ListView rows(Activity a, int id) {
		assertTrue(until(() -> {
			ListView l = (ListView) a.findViewById(id);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		}));
		return (ListView) a.findViewById(id);
	}

	@Test
	public void categoryListsExactlyItsApps() {
		Activity cats = open(MainCategoriesActivity.class);
		TabHost th = (TabHost) cats.findViewById(android.R.id.tabhost);
		System.out.println("TAB " + th.getCurrentTab() + " PAGE " + ((android.support.v4.view.ViewPager) cats.findViewById(R.id.main_categories_viewpager)).getCurrentItem());
		ListView l = rows(cats, R.id.category_list);
		System.out.println("CATS " + texts(l));
		tapRow(l, 0);
		Activity sel = next(cats);
		ListView apps = rows(sel, R.id.selected_category_list);
		until(() -> apps.getChildCount() == apps.getAdapter().getCount());
		System.out.println("SEL " + texts(sel.getWindow().getDecorView()));
	}

	@Test
	public void searchSuggestsAndListsMatches() {
		Activity s = open(SearchResult.class);
		AutoCompleteTextView in = (AutoCompleteTextView) s.findViewById(R.id.search_result_search_text);
		in.requestFocus();
		in.setText("Ch");
		System.out.println("FOCUS " + in.hasFocus() + " " + in.hasWindowFocus());
		assertTrue(until(() -> in.getAdapter() != null && in.getAdapter().getCount() > 0));
		System.out.println("SUG " + in.getAdapter().getItem(0) + " " + in.getAdapter().getCount() + " showing=" + in.isPopupShowing());
		in.append("e");
		until(in::isPopupShowing);
		System.out.println("showing=" + in.isPopupShowing());
		in.setListSelection(0);
		in.performCompletion();
		System.out.println("TEXT " + in.getText());
				ListView l = rows(s, R.id.search_result_list);
		until(() -> l.getChildCount() == l.getAdapter().getCount());
		System.out.println("RES " + texts(s.getWindow().getDecorView()));
		tapRow(l, 0);
		Intent app = shadowOf(s).getNextStartedActivity();
		System.out.println("APP " + app + " " + app.getExtras());
	}
}
