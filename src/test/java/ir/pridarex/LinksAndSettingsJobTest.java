/*
 * Exercises the store's entry points from outside and its settings screen, each test against a
 * reset test server and a fresh database. Store links are sent as intents with various actions and
 * resolved by the manifest to CheckAction. CheckAction either opens another screen or finishes
 * with a result code that answer() reads. Settings are changed only by tapping the settings
 * screen's checkboxes. They are then checked against the stored setting row and against the
 * behaviour that reads them: update notifications, mobile-data downloads, shortcut broadcasts and
 * deletion of stray files. next() builds each started screen from its intent, so chains of screens
 * can be followed.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.freshDatabase;
import static ir.pridarex.StoreTestSupport.install;
import static ir.pridarex.StoreTestSupport.resetServer;
import static ir.pridarex.StoreTestSupport.settle;
import static ir.pridarex.StoreTestSupport.stub;
import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ir.pridarex.controller.AppInstallOrUnsitallBroadcastReceiver;
import ir.pridarex.database.DatabaseHelper;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.appdetail.CheckAction;
import ir.pridarex.ui.appdetail.DeveloperApps;
import ir.pridarex.ui.setting.SettingInterface;
import ir.pridarex.ui.tabs.MainActivity;

/** Jobs 38–42 (issue 15): store links, QR scan, recommend, support, about, settings and the checks reading each setting. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndSettingsJobTest {
	/**
	 * Action of the external barcode reader's scan intent, which the store starts from drawer
	 * entry 7.
	 */
	static final String SCAN = "com.google.zxing.client.android.SCAN";
	Application app;
	MainActivity main;

	@Before
	public void setUp() {
		resetServer();
		freshDatabase();
		app = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted, so the tests can create and delete files under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	void launch() {
		main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("ir.pridarex")).setup().get();
	}

	/** Taps a drawer entry of the main screen. */
	void drawer(int pos) {
		ListView l = MainActivity.slideMenuList;
		// getView builds a fresh row for the position instead of using a laid-out child, so any
		// entry can be tapped without the drawer being open; the id passed is simply the position.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	/** Builds the screen an activity started, as Android does. */
	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails with a clear message when nothing was started, rather than with a null pointer
		// inside buildActivity.
		assertNotNull("nothing started", i);
		try {
			// Loads the class named by the intent's component and builds it with that same intent,
			// so its extras reach onCreate; only explicit intents can be followed this way.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends a store link the way another app or the browser does; the manifest routes it to CheckAction. */
	Activity link(String action, String url) {
		Intent i = new Intent(action, Uri.parse(url));
		// Checks that the manifest's filters route this action and URL to CheckAction before
		// starting it directly, so a broken filter fails here.
		assertEquals(CheckAction.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		return Robolectric.buildActivity(CheckAction.class, i).setup().get();
	}

	/** The result code CheckAction answers in its "result" extra, once it finished. */
	int answer(Activity a) {
		assertTrue(waitUntil(a::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Object r = shadowOf(a).getResultIntent().getExtras().get("result");
		// The result extra comes either as a Boolean or as an Integer. true maps to 1 and false to
		// 0, so both can be compared as ints; the sign-in query, for example, gives 0.
		return r instanceof Boolean ? ((Boolean) r ? 1 : 0) : (Integer) r;
	}

	/** Clicks and waits for the toast of the string. */
	static void clickFor(View v, int toast) {
		// Clears recorded toasts first, so a matching toast from an earlier action cannot satisfy
		// the wait.
		ShadowToast.reset();
		v.performClick();
		String want = v.getContext().getString(toast);
		assertTrue(want, waitUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// settings: the row, the screen, the network

	/** The setting row's column as stored. */
	String column(String name) {
		// Reads the first row of the setting table. The name is joined into the SQL text, so only
		// the fixed column names of this class are passed.
		try (Cursor c = DatabaseHelper.getDatabase(app).rawQuery("SELECT " + name + " FROM setting", null)) {
			assertTrue(c.moveToFirst());
			// String.valueOf turns a NULL column into the text "null" rather than a null
			// reference, so comparisons fail with a readable value.
			return String.valueOf(c.getString(0));
		}
	}

	/** The settings screen, from the intent the drawer sends. */
	Activity settings() {
		return Robolectric.buildActivity(SettingInterface.class, new Intent(app, SettingInterface.class)).setup().get();
	}

	/** Sets one checkbox of the settings screen by tapping it. */
	void setFlag(int checkbox, boolean on) {
		Activity s = settings();
		CheckBox box = s.findViewById(checkbox);
		// Taps only when the state differs, so the box's click handler writes the wanted value
		// once and a box already in that state is left untouched.
		if (box.isChecked() != on)
			box.performClick();
		s.finish();
	}

	/** Only mobile data is connected. */
	void mobileData() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi is disconnected and unavailable while mobile is connected and available, so any
		// check that prefers wifi sees mobile data only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
	}

	// job 38: links and caller queries

	@Test
	public void storeLinksOpenTheAppPageTheCommentGateAndTheDevelopersApps() {
		// ACTION_VIEW with an app link opens that app's page by package name. The name loads
		// asynchronously, and no dialog may show.
		Activity page = next(link(Intent.ACTION_VIEW, "http://store.example/app/com.example.chess"));
		TextView name = page.findViewById(R.id.app_detail_app_name_value);
		assertTrue(waitUntil(() -> name.getText().toString().equals("Chess Master"), 20000));
		assertNull(ShadowDialog.getLatestDialog());

		// ACTION_EDIT on the same link opens the page and, since no user is signed in, the sign-in
		// dialog that guards comments.
		Activity edit = next(link(Intent.ACTION_EDIT, "http://store.example/app/com.example.chess"));
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in) != null, 20000));
		assertTrue(edit instanceof AppDetail);

		// ACTION_ALL_APPS with a developer link starts DeveloperApps with the id from the path as
		// a long, and CheckAction finishes itself.
		Activity dev = link(Intent.ACTION_ALL_APPS, "http://store.example/developer/502");
		Intent apps = shadowOf(dev).getNextStartedActivity();
		assertEquals(DeveloperApps.class.getName(), apps.getComponent().getClassName());
		assertEquals(502L, apps.getLongExtra("developerID", 0));
		assertTrue(dev.isFinishing());
	}

	@Test
	public void callerQueriesAnswerTheSignInAndTheUpdateState() {
		assertEquals(0, answer(link(Intent.ACTION_ANSWER, "http://store.example/user/isLogin")));
		install("com.example.racer", 22); // the server has 21
		// With racer at 22 the update query answers 1, both alone and in a comma-separated list
		// that also names chess.
		assertEquals(1, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/com.example.racer")));
		assertEquals(1, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/com.example.chess,com.example.racer")));
	}

	@Test
	public void updateStateCodesForAnOlderCopyAnUnknownPackageAndAFailedRequest() {
		install("com.example.racer", 21);
		// With racer at 21 the answer is 2, while 22 in the test above gave 1; chess, which is not
		// installed, also gives 2.
		assertEquals(2, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/com.example.racer")));
		assertEquals(2, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/com.example.chess"))); // not installed
		install("org.other.app", 5);
		// A package outside the server's catalogue answers 4, and a failed request with the server
		// down answers 3.
		assertEquals(4, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/org.other.app")));
		stub("down?value=1");
		assertEquals(3, answer(link(Intent.ACTION_SYNC, "http://store.example/isUpdate/com.example.racer")));
	}

	@Test
	public void qrScanOpensTheScannedAppOrTellsOfACancelOrAMissingReader() {
		launch();
		// checkActivities(true) makes starting an unresolved activity throw. With no reader
		// installed, the first tap therefore shows the offer dialog instead of starting a scan.
		shadowOf(app).checkActivities(true);
		drawer(7);
		idle(150);
		Dialog reader = ShadowDialog.getLatestDialog();
		assertTrue(reader.isShowing());
		assertEquals(app.getString(R.string.qr_reader_title),
				((TextView) reader.findViewById(R.id.cancel_show_notification_dialog_title)).getText().toString());
		reader.findViewById(R.id.cancel_show_notification_dialog_yes).performClick(); // the offer opens the reader's page
		Activity readerPage = next(main);
		// Accepting the offer opens the detail page of app id 153, whose name then loads from the
		// server.
		assertEquals(153L, readerPage.getIntent().getLongExtra("appId", 0));
		assertTrue(waitUntil(() -> "Barcode Scanner".equals(((TextView) readerPage.findViewById(R.id.app_detail_app_name_value)).getText().toString()), 20000));

		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Registers a resolver for the scan intent, so the next tap starts the reader for a result
		// instead of showing the offer.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN), scanner);
		drawer(7);
		idle(150);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SCAN, scan.getAction());
		// A scan result holding a store app link opens AppDetail, with the link passed on
		// unchanged in the url extra.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://store.example/app/com.example.notes"));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDetail.class.getName(), page.getComponent().getClassName());
		assertEquals("http://store.example/app/com.example.notes", page.getStringExtra("url"));

		drawer(7);
		idle(150);
		scan = shadowOf(main).getNextStartedActivityForResult().intent;
		ShadowToast.reset();
		// A cancelled scan returns no data and only shows the cancel toast.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.setting_cancel_scan), ShadowToast.getTextOfLatestToast());
	}

	// job 39: recommend the store

	@Test
	public void recommendSharesTheServersTextWithTheInviteLink() {
		launch();
		// The share text is built from the stored recommend message, so this waits until the
		// home's request has written it to the setting row.
		assertTrue(waitUntil(() -> column("messageOfRecommend").startsWith("Get apps"), 20000));
		drawer(9);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Expected text: the stored message, a blank line, then the invite link ending in -1.
		assertEquals("Get apps and games from the sample store:\n\nhttp://store.example/invite/-1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// job 40: support

	/** Opens support from the drawer and passes its sign-in gate with a user made on the server; answers the send dialog. */
	Dialog supportSignedIn() throws Exception {
		// Creates the account on the server directly, so the login form has real credentials to
		// accept.
		post("user/signup", "name", "Sara", "email", "sara@mail.example", "mobile", "09120000001", "password", "secret1");
		launch();
		drawer(8);
		Activity support = next(main);
		// Sending first meets the sign-in gate. Choosing sign in starts the login screen for a
		// result.
		support.findViewById(R.id.support_interface_send_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick();
		// peek leaves the intent queued, so next(support) can still build the login screen from
		// it.
		Intent gate = shadowOf(support).peekNextStartedActivityForResult().intent;
		Activity login = next(support);
		((EditText) login.findViewById(R.id.login_interface_user_name_title)).setText("sara@mail.example");
		((EditText) login.findViewById(R.id.login_interface_password_text)).setText("secret1");
		clickFor(login.findViewById(R.id.login_interface_login_btn), R.string.done_login);
		// Hands the login screen's own result code and data back to support as Android would
		// deliver them, after which the send dialog must show.
		shadowOf(support).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.send_tamas_ba_ma_dialog_send_btn));
		return d;
	}

	@Test
	public void supportSendsAnOfferThroughTheSignInGate() throws Exception {
		Dialog d = supportSignedIn();
		((RadioButton) d.findViewById(R.id.send_tamas_ba_ma_dialog_offer)).setChecked(true);
		((TextView) d.findViewById(R.id.send_tamas_ba_ma_dialog_complaint)).setText("Please add a dark theme");
		clickFor(d.findViewById(R.id.send_tamas_ba_ma_dialog_send_btn), R.string.done_send_tamas);
		// stub("contacts") returns what the server recorded. The message must carry the typed
		// text, type 3 for the offer choice, and the offer title string.
		String contacts = stub("contacts");
		assertTrue(contacts, contacts.contains("\"text\":\"Please add a dark theme\""));
		assertTrue(contacts, contacts.contains("\"type\":\"3\""));
		assertTrue(contacts, contacts.contains("\"title\":\"" + app.getString(R.string.send_offer_dialog) + "\""));
	}

	@Test
	public void supportGivesUpWithAnErrorWhenTheServerIsDown() throws Exception {
		Dialog d = supportSignedIn();
		((RadioButton) d.findViewById(R.id.send_tamas_ba_ma_dialog_support)).setChecked(true);
		((TextView) d.findViewById(R.id.send_tamas_ba_ma_dialog_complaint)).setText("It crashes");
		stub("down?value=1");
		clickFor(d.findViewById(R.id.send_tamas_ba_ma_dialog_send_btn), R.string.error_and_retry);
		stub("down?value=0");
		// With the server back up, nothing from the failed send was recorded, so the message was
		// not delivered later by some retry.
		assertFalse(stub("contacts").contains("It crashes"));
	}

	static void post(String path, String... form) throws Exception {
		// Builds a form body led by the webservice token field, with each value URL-encoded as
		// UTF-8.
		StringBuilder b = new StringBuilder("webservice_token=YOUR_WEBSERVICE_TOKEN");
		for (int i = 0; i < form.length; i += 2)
			b.append('&').append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webservice/v2.0.1/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		// Reading the response completes the request, and HttpURLConnection throws on an error
		// status, so a failed signup stops the test here.
		c.getInputStream().readAllBytes();
	}

	// job 41: about

	@Test
	public void aboutShowsTheServersTextAndItsRetryButtonReloadsIt() {
		launch();
		// The outage starts after the home has launched, so only the about page's request fails.
		stub("down?value=1");
		drawer(11);
		Activity about = next(main);
		TextView text = about.findViewById(R.id.app_iran_main_about_us_txt);
		TextView error = about.findViewById(R.id.app_iran_main_no_network_tv);
		// isShown needs the view and every ancestor to be visible, so the later text check also
		// shows that the error panel gave way.
		assertTrue(waitUntil(() -> error.isShown() && error.getText().toString().equals(app.getString(R.string.error_and_retry)), 20000));
		stub("down?value=0");
		about.findViewById(R.id.app_iran_main_no_network_btn).performClick();
		assertTrue(waitUntil(() -> text.isShown() && text.getText().toString().contains("Sample store: apps and games for Android."), 20000));
	}

	// job 42: settings

	static final int[] BOXES = { R.id.setting_interface_update_gprs_checkbox, R.id.setting_interface_update_notification_checkbox,
			R.id.setting_interface_download_gprs_checkbox, R.id.setting_interface_download_save_file_checkbox,
			R.id.setting_interface_auto_setup_checkbox, R.id.setting_interface_auto_shortcut_checkbox };
	/**
	 * Parallel to BOXES: checkbox i writes column i. The column spellings are the table's own and
	 * must stay as they are.
	 */
	static final String[] COLUMNS = { "update_gprs", "update_notificatin", "download_gprs", "save_file_after_download",
			"auto_setup_after_download", "autoCreateShortcutAfterDownload" };

	@Test
	public void eachCheckboxSavesItsOwnColumnAndShowsItOnReopening() {
		launch();
		drawer(10);
		Activity s = next(main);
		// Starting values are read from the database rather than assumed, so the test holds
		// whatever defaults a fresh database has.
		int[] before = new int[6];
		for (int i = 0; i < 6; i++)
			before[i] = Integer.parseInt(column(COLUMNS[i]));
		for (int i = 0; i < 6; i++) {
			CheckBox box = s.findViewById(BOXES[i]);
			assertEquals(COLUMNS[i], before[i] == 1, box.isChecked());
			box.performClick();
			for (int j = 0; j < 6; j++)
				assertEquals(COLUMNS[j], String.valueOf(j <= i ? 1 - before[j] : before[j]), column(COLUMNS[j]));
		}
		s.finish();
		Activity again = settings();
		for (int i = 0; i < 6; i++)
			assertEquals(COLUMNS[i], before[i] == 0, ((CheckBox) again.findViewById(BOXES[i])).isChecked());
	}

	@Test
	public void appManagerEntryOpensTheSystemPageAndClearCacheNeedsASecondTap() throws Exception {
		Activity s = settings();
		s.findViewById(R.id.setting_interface_show_gig_in_management_title).performClick();
		Intent system = shadowOf(s).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
		// The app manager entry opens the system details page of this package.
		assertEquals("package:ir.pridarex", system.getDataString());

		// A file in the temp folder that clearing the cache must remove.
		File temp = new File(Environment.getExternalStorageDirectory(), "GigMarket/.Temp/part.tmp");
		temp.getParentFile().mkdirs();
		assertTrue(temp.createNewFile());
		TextView clear = s.findViewById(R.id.setting_interface_clear_cache_title);
		clickFor(clear, R.string.setting_clear_cache_felag);
		idle(1100); // the second tap came too late: it only arms again
		clickFor(clear, R.string.setting_clear_cache_felag);
		assertTrue(temp.exists());
		// Tapped while the title's second tap is still armed, this clears the cache and removes
		// the temp file.
		clickFor(s.findViewById(R.id.setting_interface_clear_cache_detail), R.string.setting_clear_cache_done);
		assertFalse(temp.exists());
	}

	// the checks that read each setting

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	void connectivityChange() {
		// Broadcasts a connectivity change, which triggers the update check under test.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void theUpdateCheckOnConnectivityFollowsUpdateOverMobileDataAndUpdateNotification() {
		install("com.example.racer", 20); // the server has 21
		mobileData();
		setFlag(R.id.setting_interface_update_gprs_checkbox, false);
		connectivityChange();
		// settle gives the check time to finish, so the missing notification 1111 is meaningful:
		// updates over mobile data are off.
		settle(3000);
		assertNull(shadowOf(notifications()).getNotification(1111));

		setFlag(R.id.setting_interface_update_gprs_checkbox, true);
		setFlag(R.id.setting_interface_update_notification_checkbox, false);
		connectivityChange();
		settle(3000);
		// Mobile data is allowed but update notifications are off, so still no notification.
		assertNull(shadowOf(notifications()).getNotification(1111));

		setFlag(R.id.setting_interface_update_notification_checkbox, true);
		connectivityChange();
		// With both on, the notification appears, since racer at 20 is behind the server.
		assertTrue(waitUntil(() -> shadowOf(notifications()).getNotification(1111) != null, 20000));
	}

	@Test
	public void downloadOverMobileDataAndAutoShortcutFollowTheirCheckboxes() {
		mobileData();
		setFlag(R.id.setting_interface_download_gprs_checkbox, false);
		// Opens app 3's detail page directly; the empty title and the false comment flag keep the
		// page down to its download button.
		Intent i = new Intent(app, AppDetail.class).putExtra("appId", 3L).putExtra("appTitle", "").putExtra("showCommentDialog", false);
		Activity page = Robolectric.buildActivity(AppDetail.class, i).setup().get();
		Button button = page.findViewById(R.id.app_detail_download_btn);
		TextView name = page.findViewById(R.id.app_detail_app_name_value);
		assertTrue(waitUntil(() -> name.getText().length() > 0 && button.isShown(), 20000));
		button.performClick();
		// With mobile downloads off, the click only toasts and queues nothing for app 3.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.can_not_download_with_gprs)));
		assertNull(DownloadDao.getDownloadByAppId(app, 3, -1));
		setFlag(R.id.setting_interface_download_gprs_checkbox, true);
		button.performClick();
		assertEquals(1, DownloadDao.getDownloadByAppId(app, 3, -1).getPageCount()); // queued
		page.onBackPressed(); // ends the button's cycling animation

		install("com.example.sudoku", 30);
		ComponentName main = new ComponentName("com.example.sudoku", "com.example.sudoku.Main");
		// Gives the installed package a MAIN/LAUNCHER activity, so the receiver has something to
		// make a shortcut for.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		setFlag(R.id.setting_interface_auto_shortcut_checkbox, false);
		packageAdded("com.example.sudoku");
		// shortcutSent scans every broadcast sent so far, so the off case is checked before any
		// shortcut could have been sent.
		assertFalse(shortcutSent());
		setFlag(R.id.setting_interface_auto_shortcut_checkbox, true);
		packageAdded("com.example.sudoku");
		assertTrue(shortcutSent());
	}

	/** Robolectric registers manifest receivers without their data scheme: hands over the broadcast as Android would. */
	void packageAdded(String pkg) {
		// Each call uses a new receiver with a package: URI, the data form of a package-added
		// broadcast.
		new AppInstallOrUnsitallBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	boolean shortcutSent() {
		// Matches the launcher's install-shortcut action among all broadcasts recorded since the
		// test began.
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction()))
				return true;
		return false;
	}

	@Test
	public void keepFileDecidesWhetherTheHomeScreenDeletesAStrayDownload() throws Exception {
		// A stray APK in the store's apps folder that no download created.
		File stray = new File(Environment.getExternalStorageDirectory(), "GigMarket/Apps/stray.apk");
		stray.getParentFile().mkdirs();
		assertTrue(stray.createNewFile());
		setFlag(R.id.setting_interface_download_save_file_checkbox, true);
		launch();
		assertTrue(stray.exists());
		// The first home is finished before the setting is turned off, so the second launch runs
		// its startup check again and, with keep-file off, deletes the file.
		main.finish();
		setFlag(R.id.setting_interface_download_save_file_checkbox, false);
		launch();
		assertFalse(stray.exists());
	}
}
