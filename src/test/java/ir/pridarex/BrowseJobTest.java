/*
 * Drives the store's browse, search and request-an-app screens under Robolectric and checks what
 * they list and what they send to the server. Each test starts from a reset server, a fresh
 * database and a paused choreographer, so frames are drawn only when until moves the clock on. The
 * helpers build activities in the order the system would (setup, a short idle, then window focus)
 * and follow the intent a tap starts into the next built activity. They read list rows by asking
 * the adapter for each row's view and taking its first text, so rows can be compared as one "[A,
 * B]" string.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.category.MainCategoriesActivity;
import ir.pridarex.ui.category.SelectedCategory;
import ir.pridarex.ui.search.SearchResult;
import ir.pridarex.ui.setting.LoginInterface;
import ir.pridarex.ui.tabs.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 8: browse categories and a category's apps; search with suggestions; request a new app. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {
	@Before
	public void setUp() {
		resetServer();
		freshDatabase();
		// The search title scrolls to and fro without end: frames run only as the clock is moved on (until()).
		ShadowChoreographer.setPaused(true);
	}

	/** Builds an activity from its intent, as Android would, with its window laid out and focused. */
	static Activity build(Intent i) {
		// AccountJobTest.classOf supplies the class to build for this intent, so both the implicit
		// launch intent and explicit intents can be built; setup runs create, start, resume and
		// makes the activity visible.
		ActivityController<? extends Activity> ac = Robolectric.buildActivity(AccountJobTest.classOf(i), i).setup();
		// Idling the main looper for 100 ms runs the tasks the screen posted while starting, which
		// matters because the choreographer is paused and nothing else advances the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Focus is given last, after setup and the idle, matching the order in which Android
		// focuses a window once it is shown.
		return ac.windowFocusChanged(true).get();
	}

	/** Taps a button of the home screen and opens the screen it starts. */
	static Activity fromHome(int button) {
		// The package's launch intent resolves to the launcher activity in the manifest; the next
		// line checks that this is MainActivity.
		Activity main = build(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.pridarex"));
		assertTrue(main instanceof MainActivity);
		// The button is awaited rather than clicked at once, because the home screen may add it
		// only after it has loaded.
		assertTrue(until(() -> main.findViewById(button) != null));
		main.findViewById(button).performClick();
		// getNextStartedActivity pops the intent the click started; if the button started nothing
		// it is null and build fails.
		return build(shadowOf(main).getNextStartedActivity());
	}

	/** The first text (the title) of each row the list's adapter shows. */
	static String titles(ListView l) {
		java.util.List<String> out = new java.util.ArrayList<>();
		// Every row is asked of the adapter, not only the laid-out children, so rows scrolled out
		// of view count too; a missing adapter gives "[]".
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			out.add(texts(l.getAdapter().getView(i, null, l)).get(0));
		// List.toString gives the "[Tools, Education, Social]" form the tests compare against.
		return out.toString();
	}

	/** Waits until the laid-out list shows rows with exactly these titles. */
	static void assertRows(String expected, ListView l) {
		// Laid-out children are required as well, so callers can then click getChildAt(0); the
		// wait's result is ignored so that, on timeout, assertEquals reports the titles that were
		// actually seen.
		until(() -> l.getChildCount() > 0 && expected.equals(titles(l)));
		assertEquals(expected, titles(l));
	}

	/** The view of the category screen's page at pos, once the pager has made it. */
	static View page(Activity cats, int pos) {
		// The tag follows the form the support FragmentPagerAdapter gives the fragments it adds,
		// which lets a page be found without holding the adapter; e.g. position 1 gives
		// "android:switcher:<pager id>:1".
		String tag = "android:switcher:" + R.id.main_categories_viewpager + ":" + pos;
		// The view exists only once the pager has created the fragment and the fragment has made
		// its view, so the wait covers both steps.
		assertTrue(until(() -> ((FragmentActivity) cats).getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
		return ((FragmentActivity) cats).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(R.id.category_list);
	}

	@Test
	public void categoryListsExactlyItsApps() {
		// The home screen's category button must open MainCategoriesActivity.
		Activity cats = fromHome(R.id.home_category__);
		assertTrue(cats instanceof MainCategoriesActivity);
		TabHost tabs = (TabHost) cats.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) cats.findViewById(R.id.main_categories_viewpager);
		// Like the home screen, it opens on its last tab (apps); tab and page agree.
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(1, pager.getCurrentItem());
		// Page 1 lists the app categories, in exactly this order and with no others.
		assertRows("[Tools, Education, Social]", list(page(cats, 1)));
		// A tap on the first tab must move the pager to page 0, so tab and page stay in step both
		// ways.
		tabs.getTabWidget().getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		ListView games = list(page(cats, 0));
		assertRows("[Action, Puzzle, Sports]", games);
		// assertRows made sure the list has laid-out children, so the first visible row (Action)
		// can be tapped.
		games.getChildAt(0).performClick();
		Activity sel = build(shadowOf(cats).getNextStartedActivity());
		assertTrue(sel instanceof SelectedCategory);
		assertEquals("Action", ((TextView) sel.findViewById(R.id.selected_category_title)).getText().toString());
		// Only the two apps of Action are listed, in this order.
		assertRows("[Street Racer, Ninja Run]", (ListView) sel.findViewById(R.id.selected_category_list));
	}

	@Test
	public void categoriesShowRetryWhileServerIsDownAndLoadOnRetry() {
		// The server is told to fail requests while value is 1; it is cleared with value 0 before
		// the retry.
		stub("down?value=1");
		Activity cats = build(new Intent(RuntimeEnvironment.getApplication(), MainCategoriesActivity.class));
		// The panel is looked up on page 1, the page the screen opens on.
		View panel = page(cats, 1).findViewById(R.id.category_no_network_linear);
		TextView why = (TextView) panel.findViewById(R.id.category_no_network_tv);
		// Both visibility and the error-and-retry text are awaited, so another message on a
		// visible panel does not pass.
		assertTrue(until(() -> panel.getVisibility() == View.VISIBLE && why.getText().toString().equals(cats.getString(R.string.error_and_retry))));
		stub("down?value=0");
		// The retry button reloads in place: the same page's list must now show the categories.
		panel.findViewById(R.id.category_no_network_btn).performClick();
		assertRows("[Tools, Education, Social]", list(page(cats, 1)));
		// Either GONE or INVISIBLE passes once the list has loaded.
		assertNotEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void searchSuggestsWhileTypingAndListsTheMatchesOfAPickedSuggestion() {
		Activity s = fromHome(R.id.main_search_btn);
		assertTrue(s instanceof SearchResult);
		AutoCompleteTextView in = (AutoCompleteTextView) s.findViewById(R.id.search_result_search_text);
		in.requestFocus();
		// "Ch" must bring exactly two suggestions, in the order checked below.
		in.setText("Ch");
		assertTrue(until(() -> in.getAdapter() != null && in.getAdapter().getCount() == 2));
		assertEquals("Chess Master", in.getAdapter().getItem(0));
		assertEquals("Chat Room", in.getAdapter().getItem(1));
		// Appending narrows the text to "Che", which leaves one suggestion; the adapter is reused,
		// so its count is simply awaited again.
		in.append("e");
		assertTrue(until(() -> in.getAdapter().getCount() == 1));
		// Robolectric's window stays GONE, so the filter never opens the drop-down by itself: open it as it would.
		in.showDropDown();
		assertTrue(in.isPopupShowing());
		// The drop-down's list is reached through Robolectric's record of the latest
		// ListPopupWindow, as the view does not expose it.
		ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// An item click on the popup row is how AutoCompleteTextView picks a suggestion: it puts
		// the suggestion in the field and the screen then searches for it.
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
		assertEquals("Chess Master", in.getText().toString());
		ListView l = (ListView) s.findViewById(R.id.search_result_list);
		assertRows("[Chess Master]", l);
		// The title changes from the default to the text searched for.
		assertEquals("Chess Master", ((TextView) s.findViewById(R.id.search_result_title)).getText().toString());
		l.getChildAt(0).performClick();
		Intent app = shadowOf(s).getNextStartedActivity();
		assertEquals(AppDetail.class.getName(), app.getComponent().getClassName());
		// The app id is sent as a long extra; 2 is Chess Master's id.
		assertEquals(2L, app.getExtras().get("appId"));
		// Neither the suggestion request nor the search request may have gone over plain HTTP.
		assertFalse(calledOverPlainHttp("app/search-auto"));
		assertFalse(calledOverPlainHttp("app/search"));
	}

	@Test
	public void aNewSearchReplacesTheOldResultsAndNoMatchShowsTheNoResultText() {
		Activity s = build(new Intent(RuntimeEnvironment.getApplication(), SearchResult.class));
		AutoCompleteTextView in = (AutoCompleteTextView) s.findViewById(R.id.search_result_search_text);
		ListView l = (ListView) s.findViewById(R.id.search_result_list);
		View none = s.findViewById(R.id.search_result_no_result_tv);
		// An empty text still searches (every app) under the default title.
		s.findViewById(R.id.search_result_search_btn).performClick();
		// All apps are listed, so two apps from different categories are checked instead of the
		// full list and its order.
		assertTrue(until(() -> l.getChildCount() > 0));
		assertTrue(titles(l), titles(l).contains("Street Racer") && titles(l).contains("Photo Share"));
		// With an empty query the default search title stays.
		assertEquals(s.getString(R.string.search_interface_title), ((TextView) s.findViewById(R.id.search_result_title)).getText().toString());
		in.setText("ch");
		// IME_ACTION_SEARCH is what the keyboard's search key sends to the field.
		in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The list holds only these three matches, so none of the earlier all-apps rows remain.
		assertRows("[Chess Master, Math Tutor, Chat Room]", l);
		in.setText("zzz");
		in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Both the no-result text and an empty adapter are checked, so stale rows from the "ch"
		// search would fail the test.
		assertTrue(until(() -> none.getVisibility() == View.VISIBLE));
		assertEquals(0, l.getAdapter().getCount());
	}

	@Test
	public void requestForANewAppNeedsSignInAndANameThenReachesTheStore() throws Exception {
		// signUp returns the new user's id, which the sent request must carry as user_id.
		long user = signUp("req@mail.example", "secret1");
		Activity s = build(new Intent(RuntimeEnvironment.getApplication(), SearchResult.class));
		// With no one signed in, the button opens the sign-in-or-sign-up dialog instead of the
		// request form.
		s.findViewById(R.id.search_result_request_new_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick();
		// The login is started for a result, and request code 10 tells the screen which result
		// came back.
		IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(10, login.requestCode);
		LoginInterface li = (LoginInterface) build(login.intent);
		((EditText) li.findViewById(R.id.login_interface_user_name_title)).setText("req@mail.example");
		((EditText) li.findViewById(R.id.login_interface_password_text)).setText("secret1");
		li.findViewById(R.id.login_interface_login_btn).performClick();
		// The login screen finishes only after the server accepts the credentials, so its
		// finishing is awaited.
		assertTrue(until(li::isFinishing));
		// Robolectric does not carry results between separately built activities, so the login's
		// result code and data are handed to the search screen, which then shows the request
		// dialog.
		shadowOf(s).receiveResult(login.intent, shadowOf(li).getResultCode(), shadowOf(li).getResultIntent());
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.request_new_app_dialog_send_btn));
		// With no app name, sending shows the no-name toast and the dialog stays open.
		d.findViewById(R.id.request_new_app_dialog_send_btn).performClick();
		assertEquals(s.getString(R.string.request_new_app_no_app_name_entered_String), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.request_new_app_dialog_app_name)).setText("Super Game");
		// Once a name is given the dialog closes at once; the done toast comes only after the
		// server answers, hence the wait.
		d.findViewById(R.id.request_new_app_dialog_send_btn).performClick();
		assertFalse(d.isShowing());
		assertTrue(until(() -> s.getString(R.string.request_new_app_done_String).equals(ShadowToast.getTextOfLatestToast())));
		// stub("contacts") returns, as JSON text, what the server received on its contacts
		// endpoint.
		String sent = stub("contacts");
		// Each field is matched as raw text, so type 4, app_id -1 and user_id must be sent as
		// quoted strings and the title must be the request_new_app_title string.
		for (String part : Arrays.asList("\"name\":\"Super Game\"", "\"type\":\"4\"", "\"app_id\":\"-1\"", "\"user_id\":\"" + user + "\"",
				"\"title\":\"" + s.getString(R.string.request_new_app_title_String) + "\""))
			assertTrue(sent, sent.contains(part));
		// Splitting on "type" counts its occurrences: one occurrence gives two parts, so 2 - 1 = 1
		// means the request arrived once.
		assertEquals(1, sent.split("\"type\"").length - 1);
	}
}
