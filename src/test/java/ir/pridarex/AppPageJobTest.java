/*
 * Robolectric tests for an app's detail page and the screens it opens, with data answered by an
 * HTTP test server. open builds AppDetail with the extras a list cell sends, then waits until the
 * page shows a name or the not-found view. Helpers check which screen each tap starts. cell builds
 * grid cells through the grid's own adapter, and signInAtGate completes the sign-in gate and
 * returns its result to the page. api and stub seed or read server state directly, and install
 * fakes installed packages for the comment rules.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.stub;
import static ir.pridarex.StoreTestSupport.texts;
import static ir.pridarex.StoreTestSupport.until;
import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.appdetail.DeveloperApps;
import ir.pridarex.ui.appdetail.ShowAppImages;
import ir.pridarex.ui.appdetail.ShowAppVideo;
import ir.pridarex.ui.setting.LoginInterface;
import ir.pridarex.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job: an app's page (issue 9), opened the way a list cell opens it and answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppPageJobTest {
	@Before
	public void setUp() {
		StoreTestSupport.resetServer();
		StoreTestSupport.freshDatabase();
	}

	/**
	 * Kept so a test can send a new intent to the page it opened last, as the notification step
	 * does.
	 */
	static ActivityController<AppDetail> page;

	/** Opens the page with the intent a list cell sends (adapter.AppListClickListener) and waits for app/show. */
	static Activity open(long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppDetail.class);
		// appId must be a long extra; an empty title leaves the name to come from the server.
		i.putExtra("appId", Long.valueOf(id));
		i.putExtra("appTitle", "");
		i.putExtra("showCommentDialog", false);
		page = Robolectric.buildActivity(AppDetail.class, i).setup();
		Activity a = page.get();
		assertTrue(waitUntil(() -> ((TextView) a.findViewById(R.id.app_detail_app_name_value)).getText().length() > 0
				|| a.findViewById(R.id.app_detail_app_not_found).isShown(), 20000));
		return a;
	}

	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		StoreTestSupport.settle(0);
		return v;
	}

	static Intent started(Activity a, Class<?> screen) {
		// Consumes the next started intent and fails unless it targets the given screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The cell at position of a grid, made by the grid's own adapter. */
	static View cell(Activity a, int grid, int position) {
		ViewGroup g = (ViewGroup) a.findViewById(grid);
		// The cell is built outside the grid, so performClick reaches the listeners the adapter
		// set on it and not the grid's item click.
		return ((TwoWayGridView) g).getAdapter().getView(position, null, g);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Calls the server's web service directly (state the test starts from), e.g. user/signup. */
	static void api(String pathAndQuery) throws Exception {
		// A plain GET, and the body is read fully, so the server has handled the call before the
		// test goes on.
		InputStream in = new URL("http://api.example/webservice/v2.0.1/" + pathAndQuery).openStream();
		in.readAllBytes();
		in.close();
	}

	/** A user made on the server through its user/signup call; the first one gets id 1001. */
	static void signUp(String email) throws Exception {
		// The email goes into the query unencoded, and signInAtGate later uses password secret.
		api("user/signup?name=Tester&mobile=&password=secret&email=" + email);
	}

	/** Signs in through the gate dialog on screen: LoginInterface, then its result back to the page. */
	static void signInAtGate(Activity page, int requestCode) {
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		gate.findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick();
		// The page must have asked for the login with the expected request code, which differs per
		// gated action.
		ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(requestCode, sent.requestCode);
		Activity login = Robolectric.buildActivity(LoginInterface.class, sent.intent).setup().get();
		((EditText) login.findViewById(R.id.login_interface_user_name_title)).setText("t@mail.example");
		((EditText) login.findViewById(R.id.login_interface_password_text)).setText("secret");
		login.findViewById(R.id.login_interface_login_btn).performClick();
		assertTrue(waitUntil(login::isFinishing, 20000));
		// Passing the login result back lets the page go on with the action that opened the gate.
		shadowOf(page).receiveResult(sent.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		StoreTestSupport.settle(0);
	}

	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = 100;
		// After this, the package manager reports the package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	@Test
	public void pageFromAListCellShowsTheAppAndOpensItsScreens() {
		Activity a = open(1);
		List<String> t = shown(a);
		for (String s : new String[] { "Street Racer", "Blue Pixel Studio", "2.1", "Free", "New cars and tracks.",
				"support@bluepixel.example", "Chess Master", "5000 Toman", "Ninja Run", "2 comments" })
			assertTrue(s + " in " + t, t.contains(s));
		assertTrue(t.toString(), t.contains("Race through the city at night. The game data comes as an OBB file."));
		assertTrue(waitUntil(() -> shown(a).contains("Great game!"), 20000)); // app/comments below the page

		cell(a, R.id.app_detail_images_and_video_grid, 0).performClick(); // the video cell
		assertEquals("http://appstore.example/video/racer.mp4", started(a, ShowAppVideo.class).getStringExtra("videoUrl"));
		// The grid ignores taps for a short time after one, and 700 ms on the main looper clock
		// lets it take taps again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the grid takes taps again
		// With a video present, cell 0 is the video, so cell 2 is screenshot index 1 of 3. The
		// viewer is therefore expected on item 1.
		cell(a, R.id.app_detail_images_and_video_grid, 2).performClick(); // the second screenshot
		Intent images = started(a, ShowAppImages.class);
		Activity viewer = Robolectric.buildActivity(ShowAppImages.class, images).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.app_detail_show_images_and_video_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		String shownUrl = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getArguments().getString("imageUrl");
		assertTrue(shownUrl, shownUrl.endsWith("/1/racer-2.png"));

		cell(a, R.id.app_detail_related_apps_grid, 0).performClick(); // a related app opens its own page
		assertEquals(5L, started(a, AppDetail.class).getLongExtra("appId", 0));
		// The page opens a new AppDetail for the new intent rather than reloading in place.
		page.newIntent(new Intent(a, AppDetail.class).putExtra("appId", 2L).putExtra("appTitle", "Chess Master")); // a notification
		Intent next = started(a, AppDetail.class);
		assertEquals(2L, next.getLongExtra("appId", 0));
		assertEquals("Chess Master", next.getStringExtra("appTitle"));

		click(a, R.id.app_detail_shared_btn);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Street Racer"));

		click(a, R.id.app_detail_other_apps_btn);
		ShadowChoreographer.setPaused(true); // the developer's name then scrolls back and forth only as the clock moves
		Activity dev = Robolectric.buildActivity(DeveloperApps.class, started(a, DeveloperApps.class)).setup().get();
		ListView list = (ListView) dev.findViewById(R.id.developer_apps_list);
		// With frames paused, the list only fills once the app/by-user answer arrives.
		assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4)); // app/by-user, frames paused
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Football Cup"));
		assertTrue(shown(dev).contains("Other apps by Blue Pixel Studio"));
	}

	@Test
	public void developerListAsksForTheNextPageAgainAfterAnOfflineOrFailedTry() {
		ShadowChoreographer.setPaused(true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeveloperApps.class)
				.putExtra(Constants.developerIdKey, 501L).putExtra(Constants.developerNameKey, "Blue Pixel Studio");
		Activity dev = Robolectric.buildActivity(DeveloperApps.class, i).setup().get();
		ListView list = (ListView) dev.findViewById(R.id.developer_apps_list);
		View progress = dev.findViewById(R.id.developer_apps_please_wait);
		assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		// The listener is called directly to act as scrolling, since the list is never laid out or
		// scrolled.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		ConnectivityManager manager = (ConnectivityManager) dev.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager cm = shadowOf(manager);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The mobile network is marked disconnected, so the load at the list's end finds no
		// network.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// first 0 plus 4 visible equals a total of 4, so the last row is on screen and the next
		// page is asked for.
		scroll.onScroll(list, 0, 4, 4); // offline at the list's end
		assertEquals(dev.getString(R.string.No_Network), toast());
		// Restores the connected mobile network saved above.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		stub("down?value=1");
		scroll.onScroll(list, 0, 4, 4); // the next scroll tries again, and fails through its retries
		// The progress view shows at once and stays up while the retries run.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(until(() -> dev.getString(R.string.error_and_retry).equals(toast())));
		stub("down?value=0");
		scroll.onScroll(list, 0, 4, 4);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(until(() -> progress.getVisibility() != View.VISIBLE));
		// The list still holds 4 rows after the successful try.
		assertEquals(4, list.getAdapter().getCount());
		assertFalse(StoreTestSupport.calledOverPlainHttp("app/by-user"));
	}

	@Test
	public void variablePriceScreenshotsWithoutVideoAndUnknownApp() {
		Activity a = open(3);
		assertTrue(shown(a).contains("Variable"));
		// Without a video, cell 0 is screenshot 0 of 2, so imageIndex is 0 and imageCount is 2.
		cell(a, R.id.app_detail_images_and_video_grid, 0).performClick(); // no video: cell 0 is the first screenshot
		Intent images = started(a, ShowAppImages.class);
		assertEquals(0, images.getIntExtra("imageIndex", -1));
		assertEquals(2, images.getIntExtra("imageCount", 0));
		assertTrue(images.getStringArrayListExtra("imageUrl").get(0).endsWith("/3/sudoku-1.png"));

		Activity b = open(999);
		// An unknown id shows the not-found view and hides the main content.
		assertTrue(b.findViewById(R.id.app_detail_app_not_found).isShown());
		assertFalse(b.findViewById(R.id.app_detail_main_lin).isShown());

		Activity c = open(4); // the only app of its category: the server marks its related apps "-1" (none)
		assertTrue(shown(c).contains("Football Cup"));
	}

	@Test
	public void commentsPageOnScroll() throws Exception {
		// The first signup gets id 1001, which the comments below post as.
		signUp("t@mail.example");
		// 21 added comments plus the server's 2 make 23. The first page shows 20, plus the header
		// row.
		for (int i = 1; i <= 21; i++)
			api("other/add-comment?app_id=1&user_id=1001&login_token=x&rate=5&text=c" + i);
		Activity a = open(1);
		ListView list = (ListView) a.findViewById(R.id.app_detail_comments_list);
		assertTrue(waitUntil(() -> list.getCount() == 1 + 20, 20000)); // the page header and the first 20 of 23
		// Showing the last row asks for the next page from 20, which brings the remaining 3.
		list.setSelection(list.getCount() - 1);
		assertTrue(waitUntil(() -> list.getCount() == 1 + 23, 20000)); // the last row seen: from=20 gives 3 more
		// Row 23 is the last comment, one of the server's own comments.
		assertTrue(texts(list.getAdapter().getView(23, null, list)).contains("Good, but the download is big."));
	}

	@Test
	public void commentIsRefusedUntilSignedInInstalledBoughtAndRated() throws Exception {
		signUp("t@mail.example");
		Activity paid = open(2);
		assertTrue(shown(paid).contains("5000 Toman"));
		click(paid, R.id.app_detail_new_comment);
		// Request code 3 is the comment gate. After sign-in the comment is tried again and
		// refused, since the app is not installed.
		signInAtGate(paid, 3); // the gate resumes the comment, which needs the app installed
		assertEquals("Install the app before commenting", toast());
		// Installing is not enough for app 2, which costs 5000 Toman and still needs a purchase.
		install("com.example.chess");
		click(paid, R.id.app_detail_new_comment);
		assertEquals("Buy the app before commenting", toast());

		// App 1 is free, so installing it is all the comment needs.
		install("com.example.racer");
		Activity a = open(1);
		click(a, R.id.app_detail_new_comment);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.send_comment_dialog_comment)).setText("Fast and fun");
		d.findViewById(R.id.send_comment_dialog_send_btn).performClick();
		// Text alone is refused, so a rating must be chosen first.
		assertEquals("Please choose a rating", toast());
		((RatingBar) d.findViewById(R.id.send_comment_dialog_rate)).setRating(4);
		d.findViewById(R.id.send_comment_dialog_send_btn).performClick();
		assertTrue(waitUntil(() -> "Comment sent".equals(toast()), 20000)); // other/add-comment
		Activity b = open(1);
		// A new page shows the count up from 2 to 3, and then the new comment.
		assertTrue(shown(b).contains("3 comments"));
		assertTrue(waitUntil(() -> shown(b).contains("Fast and fun"), 20000));
		for (String path : new String[] { "app/show", "app/comments", "other/add-comment" })
			assertFalse(path, StoreTestSupport.calledOverPlainHttp(path));
	}

	@Test
	public void complaintNeedsATextForOtherAndGoesOutAsContactTypeOne() throws Exception {
		signUp("t@mail.example");
		install("com.example.racer");
		Activity a = open(1);
		click(a, R.id.app_detail_new_complaint);
		signInAtGate(a, 4);
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioButton) d.findViewById(R.id.send_complaint_dialog_type4)).setChecked(true);
		d.findViewById(R.id.send_complaint_dialog_send_btn).performClick();
		assertEquals("Please describe the problem", toast());
		((EditText) d.findViewById(R.id.send_complaint_dialog_complaint)).setText("Crashes at start");
		d.findViewById(R.id.send_complaint_dialog_send_btn).performClick();
		assertTrue(waitUntil(() -> "Report sent".equals(toast()), 20000)); // other/contact
		String sent = stub("contacts");
		// The server got type and app_id as strings, plus the reason's label and the text.
		assertTrue(sent, sent.contains("\"type\":\"1\"") && sent.contains("Crashes at start")
				&& sent.contains("Other (please describe)") && sent.contains("\"app_id\":\"1\""));
	}

	@Test
	public void favouriteIsBehindTheGateAndTogglesOnTheServer() throws Exception {
		signUp("t@mail.example");
		Activity a = open(1);
		ImageButton fav = (ImageButton) a.findViewById(R.id.app_detail_favorite_btn);
		// The drawable's source resource shows the favourite state.
		assertEquals(R.drawable.no_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		// Request code 5 is the favourite gate, and after sign-in the toggle goes through.
		signInAtGate(a, 5); // the gate resumes the toggle
		assertTrue(waitUntil(() -> "Done".equals(toast()), 20000)); // app/faved
		assertEquals(R.drawable.favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
		// 1001 is the user signed up above.
		assertTrue(stub("state?user_id=1001").contains("\"favourites\":[1]"));
		// Cleared so the next wait sees a new "Done" toast and not the one from the first toggle.
		ShadowToast.reset();
		fav.performClick();
		assertTrue(waitUntil(() -> "Done".equals(toast()), 20000));
		assertEquals(R.drawable.no_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertTrue(stub("state?user_id=1001").contains("\"favourites\":[]"));
	}
}
