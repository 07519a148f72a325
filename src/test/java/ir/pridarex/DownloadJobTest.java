/*
 * Exercises the download path from the app page through DownloadService to files on external
 * storage, along with zip packages, pausing and resuming, launching and uninstalling, the boot
 * receiver, the mobile-data setting and the downloads list. An app page is opened as a list cell
 * opens it; a click queues a download row, and runService then starts the service from the intent
 * the app sent. The row's page count carries its state (1 queued, 2 running, 3 stopped, 4 done),
 * its screen name holds the file path, and its token holds the partial file. The server is told to
 * hold a transfer partway and later to release it; tearDown always releases it.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.stub;
import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ir.pridarex.database.DeletedAppStore;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.download.DownloadService;
import ir.pridarex.model.EventInfo;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.Download;
import ir.pridarex.ui.setting.SettingInterface;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-21 (issue 10): download from the app page through DownloadService, zip packages, pause/resume, run/uninstall, the downloads list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
	Application app;

	@Before
	public void setUp() {
		StoreTestSupport.resetServer();
		StoreTestSupport.freshDatabase();
		// Downloads are written to external storage, so it has to report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage mounted
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Releasing after every test keeps a transfer still held from blocking the next one.
		stub("release");
	}

	/** The app page, opened as a list cell opens it, once it shows the app. */
	Activity open(long id) {
		Intent i = new Intent(app, AppDetail.class).putExtra("appId", id).putExtra("appTitle", "").putExtra("showCommentDialog", false);
		Activity a = Robolectric.buildActivity(AppDetail.class, i).setup().get();
		// The page is ready once the app name is filled in; 20000 bounds the wait.
		assertTrue(waitUntil(() -> ((TextView) a.findViewById(R.id.app_detail_app_name_value)).getText().length() > 0, 20000));
		return a;
	}

	static Button button(Activity a) {
		return (Button) a.findViewById(R.id.app_detail_download_btn);
	}

	static String text(Activity a) {
		return button(a).getText().toString();
	}

	/** Runs the service the app started (action of the manifest), as Android would. */
	void runService() {
		// getNextStartedService pops the intent, so each call consumes exactly one start request.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("gig.downloadService.START_SERVICE", started.getAction());
		// create and then startCommand with flags 0 and start id 1 follow the order the system
		// uses to start a service for the first time.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
	}

	Intent nextActivity() {
		Intent[] got = new Intent[1];
		// The start may come some time after the step that causes it, so this polls and keeps the
		// first intent popped.
		assertTrue(waitUntil(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
		return got[0];
	}

	EventInfo row(long appId) {
		return DownloadDao.getDownloadByAppId(app, appId, -1);
	}

	static long num(String json, String key) {
		// Reads an integer field from JSON text; e.g. "downloads":12 gives 12, and the assert
		// fails if the key is missing or its value is not a plain number.
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	static byte[] served(long appId) throws Exception {
		// The regex swaps the whole state text for the captured file URL.
		String file = stub("state?app_id=" + appId).replaceAll(".*\"file\":\"([^\"]+)\".*", "$1");
		try (InputStream in = new URL(file).openStream()) {
			// The bytes the server serves are fetched so the saved file can be compared with them.
			return in.readAllBytes();
		}
	}

	@Test
	public void freeAppDownloadsThroughTheServiceAndAsksToInstall() throws Exception {
		long before = num(stub("state?app_id=3"), "downloads");
		Activity a = open(3);
		assertEquals("Download", text(a));
		button(a).performClick();
		// The click only queues the row and asks for the service; nothing is transferred until
		// runService.
		assertEquals(1, row(3).getPageCount()); // queued
		runService();
		// State 4 means the download is done and the file is complete.
		assertTrue(waitUntil(() -> row(3).getPageCount() == 4, 20000));
		File file = new File(row(3).getScreenName());
		// Files go to GigMarket/Apps under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GigMarket/Apps"), file.getParentFile());
		assertArrayEquals(served(3), Files.readAllBytes(file.toPath()));
		assertEquals(48000, file.length()); // the size app/show gave
		// A finished download turns the page's button into Install.
		assertEquals("Install", text(a));
		Intent install = nextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is asked to open the saved file itself.
		assertEquals(file.getPath(), install.getData().getPath());
		assertEquals(before + 1, num(stub("state?app_id=3"), "downloads")); // other/plus-download
	}

	@Test
	public void zipPackageInstallsItsApkAndPutsTheObbInAndroidObb() {
		Activity a = open(1);
		button(a).performClick();
		// Before the service runs, the row's screen name holds the zip's path; it is kept to check
		// the zip is removed afterwards.
		String zip = row(1).getScreenName();
		runService();
		Intent install = nextActivity();
		File apk = new File(install.getData().getPath());
		// The apk is unpacked next to the zip and named after its package.
		assertEquals(new File(new File(zip).getParentFile(), "com.example.racer.apk"), apk);
		assertEquals(90000, apk.length());
		// The obb goes under Android/obb/<package> and is named main.<version code>.<package>.obb.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.racer/main.21.com.example.racer.obb");
		assertEquals(120000, obb.length());
		// Once unpacked, the zip is deleted and the row points at the apk.
		assertFalse(new File(zip).exists());
		assertEquals(apk.getPath(), row(1).getScreenName());
		assertTrue(row(1).getHeadline().endsWith("com.example.racer-21.apk"));
	}

	@Test
	public void pausedDownloadResumesFromTheBytesOnDisk() throws Exception {
		// The server holds the transfer after 20000 bytes, so the download stays running.
		stub("hold?bytes=20000");
		Activity a = open(3);
		button(a).performClick();
		runService();
		assertTrue(waitUntil(() -> text(a).equals("Stop"), 20000)); // running, from the progress broadcasts
		// State 2 is running.
		assertEquals(2, row(3).getPageCount());
		// A click while running stops the download.
		button(a).performClick();
		StoreTestSupport.settle(200); // the stop broadcast reaches the service
		// Only after the stop is the transfer released, so the row reaches state 3 (Resume)
		// instead of finishing.
		stub("release");
		assertTrue(waitUntil(() -> row(3).getPageCount() == 3 && text(a).equals("Resume"), 20000));
		// The token is the path of the partial file.
		long part = new File(row(3).getToken()).length();
		assertTrue(part > 0 && part < 48000); // stopped midway
		assertNull(shadowOf(app).getNextStartedActivity()); // nothing to install

		// Resuming queues the row again (state 1) and needs the service started again.
		button(a).performClick();
		assertEquals(1, row(3).getPageCount());
		runService();
		assertTrue(waitUntil(() -> row(3).getPageCount() == 4, 20000));
		// The finished file equals the served bytes, so the resumed transfer continued from the
		// partial file without gaps or repeats.
		assertArrayEquals(served(3), Files.readAllBytes(new File(row(3).getScreenName()).toPath()));
	}

	@Test
	public void installedAppRunsAndItsUninstallIsReported() throws Exception {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.sudoku";
		p.versionCode = 30;
		// Version code 30 is registered for the package, so the page shows app 3 as installed.
		shadowOf(app.getPackageManager()).installPackage(p);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = p.packageName;
		main.activityInfo.name = p.packageName + ".Main";
		// A launcher activity is registered so that Open has something to start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p.packageName), main);
		long installs = num(stub("state?app_id=3"), "installs");
		Activity a = open(3);
		// An installed app's page shows Open in place of Download.
		assertEquals("Open", text(a));
		button(a).performClick();
		// Open starts the launcher activity registered above.
		assertEquals(p.packageName + ".Main", nextActivity().getComponent().getClassName());
		a.findViewById(R.id.app_detail_uninstall_btn).performClick();
		Intent delete = nextActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// Uninstall asks the system to delete the package by its package URI.
		assertEquals("package:com.example.sudoku", delete.getDataString());

		// Robolectric registers manifest receivers without their data scheme: deliver to the one the manifest names, as Android does
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + p.packageName));
		// The receiver the manifest declares for PACKAGE_REMOVED is looked up, and the first one
		// found is used.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
		// an update first removes the old copy, marked as replacing it: no uninstall
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app,
				new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		// A removal marked as replacing records nothing.
		assertTrue(DeletedAppStore.getPackageNames(app).isEmpty());
		// The package is removed before delivery, so the receiver finds it gone.
		shadowOf(app.getPackageManager()).removePackage(p.packageName);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, removed);
		// The removal is reported to the server, whose state then names the package.
		assertTrue(waitUntil(() -> stub("state").contains("\"package_name\":\"com.example.sudoku\""), 20000));
		// Once reported, the package is cleared from DeletedAppStore.
		assertTrue(waitUntil(() -> DeletedAppStore.getPackageNames(app).isEmpty(), 20000));
		// The server's install count for app 3 drops by one.
		assertEquals(installs - 1, num(stub("state?app_id=3"), "installs"));
	}

	@Test
	public void bootResumesADownloadQueuedBehindARunningOne() {
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(app, DownloadService.class);
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// DownloadService is reported as running, so the new download waits in the queue instead
		// of starting the service.
		am.setServices(Collections.singletonList(running));
		Activity a = open(3);
		button(a).performClick();
		assertEquals("Waiting in queue", text(a));
		assertNull(shadowOf(app).getNextStartedService());
		am.setServices(Collections.emptyList()); // switched off and on
		// The boot broadcast makes the app start the service for the queued row.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// peek leaves the intent in place so that runService can pop it.
		assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 20000));
		runService();
		assertTrue(waitUntil(() -> row(3).getPageCount() == 4, 20000));
	}

	@Test
	public void mobileDataDownloadFollowsTheSettingAndWifiIsAlwaysAllowed() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Mobile is connected and Wi-Fi is not, so the only connection is mobile data.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		Activity settings = Robolectric.buildActivity(SettingInterface.class, new Intent(app, SettingInterface.class)).setup().get();
		CheckBox gprs = (CheckBox) settings.findViewById(R.id.setting_interface_download_gprs_checkbox);
		// Mobile-data downloads are allowed by default; the click turns that off.
		assertTrue(gprs.isChecked());
		gprs.performClick();
		Activity a = open(3);
		button(a).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.can_not_download_with_gprs)));
		// The download is refused before any row is written.
		assertNull(row(3));
		assertNull(shadowOf(app).getNextStartedService());
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		// With Wi-Fi connected the same click queues the download and starts the service, even
		// with mobile data off in settings.
		button(a).performClick();
		assertEquals(1, row(3).getPageCount());
		assertEquals("gig.downloadService.START_SERVICE", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void aWifiOnlyTabletDownloadsOverWifi() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		button(open(3)).performClick();
		// The download is queued even though no mobile network exists.
		assertEquals(1, row(3).getPageCount());
	}

	static NetworkInfo network(int type, boolean up) {
		// Sub-type 0, available true, and up sets both the detailed state and the plain state so
		// they agree.
		return ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The first ImageButton of the list's row n (its delete icon). */
	static ImageButton deleteIcon(Activity list, int n) {
		ListView lv = (ListView) list.findViewById(R.id.download_list);
		// The list is measured and laid out at 480 by 800 by hand so that its rows exist as
		// children; otherwise getChildAt returns null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return find(lv.getChildAt(n));
	}

	static ImageButton find(View v) {
		// Searches depth first and returns the first ImageButton found, or null if the subtree has
		// none.
		if (v instanceof ImageButton)
			return (ImageButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageButton b = find(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The yes button of the confirmation dialog carries out the deletion.
		d.findViewById(R.id.cancel_show_notification_dialog_yes).performClick();
		// The deletion's effects on the list and the database are given time to settle.
		StoreTestSupport.settle(100);
	}

	@Test
	public void downloadsListKeepsARunningDownloadAndDeletesTheRest() {
		// App 5 is downloaded to completion first.
		Activity b = open(5);
		button(b).performClick();
		runService();
		assertTrue(waitUntil(() -> row(5).getPageCount() == 4, 20000));
		// App 3 is then held at 20000 bytes, so it stays running (state 2).
		stub("hold?bytes=20000");
		Activity a = open(3);
		button(a).performClick();
		runService();
		assertTrue(waitUntil(() -> row(3).getPageCount() == 2, 20000));

		Activity list = Robolectric.buildActivity(Download.class, new Intent(app, Download.class)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.download_list);
		// Both downloads are listed.
		assertEquals(2, lv.getAdapter().getCount());
		deleteIcon(list, 0).performClick(); // newest first: the running one
		confirm();
		// A running download is refused with a toast and stays in the list.
		assertEquals("A running download can't be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lv.getAdapter().getCount());
		list.findViewById(R.id.download_empty_list).performClick(); // delete all: all but the running one
		confirm();
		assertEquals(1, lv.getAdapter().getCount());
		// The finished download's row is gone from the database.
		assertNull(row(5));

		stub("release");
		// After the release app 3 finishes, and then it can be deleted.
		assertTrue(waitUntil(() -> row(3).getPageCount() == 4, 20000));
		deleteIcon(list, 0).performClick();
		confirm();
		// Deleting the last row empties the adapter.
		assertEquals(0, lv.getAdapter().getCount());
		assertNull(row(3));
		// A freshly built list screen shows the no-history view when no rows remain.
		list = Robolectric.buildActivity(Download.class, new Intent(app, Download.class)).setup().get();
		assertTrue(list.findViewById(R.id.download_no_history).isShown());
	}
}
