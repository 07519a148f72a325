/*
 * Robolectric tests cover the store's start-up work, what it does in the background when
 * connectivity changes, and the notifications that result. Each test starts from a reset stub
 * server and a fresh database, then installs packages at chosen version codes and fires a
 * connectivity broadcast. It then uses waitUntil to poll the notification manager. The
 * update-count notification is read by inflating its custom view. Admin messages are read by their
 * content titles. Taps send a notification's PendingIntent and read the activity that Robolectric
 * records as started. Server-side effects are checked by querying the stub's state text.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ir.pridarex.database.DeletedAppStore;
import ir.pridarex.database.SettingDao;
import ir.pridarex.download.DownloadService;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.AdminNotificationMessage;
import ir.pridarex.ui.setting.Update;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.ui.tabs.MoreTab;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 2, 43 and 44 (issue 16): start-up housekeeping, the background run on a connectivity change, admin messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
	Application app;

	@Before
	public void setUp() {
		// The reset runs before every test, so the installs list, the admin messages already shown
		// and the muted apps asserted below all begin from nothing.
		resetServer();
		freshDatabase();
		app = RuntimeEnvironment.getApplication();
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The broadcast goes through the application, so only receivers that Robolectric matches by
	 * action see it. deliver below instantiates the manifest receivers directly instead.
	 */
	void connectivityChange() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The text of the "N updates" notification, or null while none is posted. */
	String updatesText() {
		// The updates notification is posted under id 1111, and a null here is how callers tell
		// that it has not appeared yet.
		Notification n = shadowOf(notifications()).getNotification(1111);
		if (n == null)
			return null;
		// The count lives in a custom RemoteViews layout rather than in the content title, so the
		// view is inflated against the application to read its TextView.
		View v = n.contentView.apply(app, null);
		return ((TextView) v.findViewById(R.id.update_custom_notification_title)).getText().toString();
	}

	/** Taps the notification and answers the intent that Android starts. */
	Intent tap(Notification n) throws Exception {
		// Robolectric records the started activity instead of launching it. getNextStartedActivity
		// removes it from the queue, so each tap must be read right after it is sent.
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Notifications without a content title, such as one built only from a custom view, are
	 * skipped, so this list holds only admin messages.
	 */
	List<String> adminTitles() {
		List<String> out = new ArrayList<>();
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			if (shadowOf(n).getContentTitle() != null)
				out.add(shadowOf(n).getContentTitle().toString());
		return out;
	}

	@Test
	public void startUpReportsToTheCrashReporterAndTrackerMakesTheShortcutAndCountsTheInstallOnce() {
		// This is checked before any activity starts, so the crash reporter must already be
		// configured at application start-up.
		assertTrue(org.acra.ACRA.getConfig().formUri().startsWith("https://store.example/webservice/v2.0.1/other/bug-track"));
		// Device id 111 becomes the identity sent when the first launch counts the install.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("111");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("ir.pridarex");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertTrue(waitUntil(() -> stub("state").contains("\"installs\":[\"111\"]"), 20000));
		assertTrue(waitUntil(() -> GigUtils.getBooleanPreference(app, Constants.addDownloadCounterKey), 20000)); // the answer reached the app
		// Pausing and stopping the activity is what makes the tracker log its activityStop line.
		first.pause().stop();
		List<String> tracked = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("EasyTracker"))
			tracked.add(l.msg);
		assertTrue(tracked.contains("activityStart " + MainActivity.class.getName()));
		assertTrue(tracked.contains("activityStop " + MainActivity.class.getName()));

		// The second launch uses another device id. The installs list still holding only 111 shows
		// that the install is counted once, not on every launch.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("222");
		MainActivity second = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The check that follows is for an absence, so the test only waits a fixed time for any
		// request the second start-up might make.
		settle(3000);
		assertTrue(stub("state").contains("\"installs\":[\"111\"]"));
		// Shortcut broadcasts are counted across both launches. Exactly one means that the second
		// launch skipped making the shortcut.
		int shortcuts = 0;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction()))
				shortcuts++;
		assertEquals(1, shortcuts);
		assertFalse(second.isFinishing()); // the enable flag is on
	}

	@Test
	public void theKillSwitchClosesTheStore() {
		// The stub's enable status is set before launch. The activity is then polled until it
		// finishes itself.
		stub("enable?host=status&value=-999");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("ir.pridarex");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(waitUntil(main::isFinishing, 20000));
	}

	@Test
	public void aConnectivityChangePostsTheUpdatesAndTheNextAdminMessageAndRefreshesTheRecommendText() throws Exception {
		// Two of the three packages are behind the server, so the expected count is "2 ".
		install("com.example.racer", 20); // the server has 21
		install("com.example.football", 5); // the server has 10
		install("com.example.chess", 14); // the same as the server's
		connectivityChange();
		// Id 1 is the first admin message. Both notifications come from the same connectivity run.
		assertTrue(waitUntil(() -> updatesText() != null && shadowOf(notifications()).getNotification(1) != null, 20000));
		assertEquals("2 " + app.getString(R.string.update_notification_message), updatesText());
		assertEquals(Update.class.getName(), tap(shadowOf(notifications()).getNotification(1111)).getComponent().getClassName());
		Notification m = shadowOf(notifications()).getNotification(1);
		assertEquals("New game", shadowOf(m).getContentTitle());
		assertEquals("Street Racer 2.1 is out", shadowOf(m).getContentText());
		Intent page = tap(m);
		assertEquals(AppDetail.class.getName(), page.getComponent().getClassName());
		// The message's target is the detail page of app id 1.
		assertEquals(1L, page.getLongExtra("appId", 0));
		assertFalse(calledOverPlainHttp("other/notification"));
		assertTrue(waitUntil(() -> "Get apps and games from the sample store:".equals(SettingDao.getSetting(app).getRecommendMessage()), 20000));
	}

	@Test
	public void eachAdminMessageShowsOnceAndOpensItsTargetAndTheUpdateCheckWaitsForItsInterval() throws Exception {
		install("com.example.racer", 20);
		connectivityChange();
		assertTrue(waitUntil(() -> updatesText() != null && adminTitles().contains("New game"), 20000));
		String[] titles = { "Editors' choice", "Store website", "Notice" };
		Intent[] opened = new Intent[3];
		for (int i = 0; i < 3; i++) {
			// All notifications are cancelled before each change, so exactly one posted afterwards
			// proves that only the next message came, with no repeated message and no reposted
			// update count.
			notifications().cancelAll();
			connectivityChange();
			String title = titles[i];
			assertTrue(waitUntil(() -> adminTitles().contains(title), 20000));
			assertEquals(1, shadowOf(notifications()).getAllNotifications().size()); // not the previous one again
			opened[i] = tap(shadowOf(notifications()).getAllNotifications().get(0));
		}
		// The three messages open, in order, a tab with its type id, a web page, and the message
		// screen.
		assertEquals(MoreTab.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("editors", opened[0].getStringExtra("tabTypeId"));
		assertEquals(Uri.parse("http://store.example/"), opened[1].getData());
		// The message screen is built from the intent the tap produced. Its close button must
		// finish it.
		Activity message = Robolectric.buildActivity(AdminNotificationMessage.class, opened[2]).setup().get();
		assertTrue(texts(message.getWindow().getDecorView()).contains("The store is updated every night between 2 and 3."));
		message.findViewById(R.id.admin_notification_message_dialog_close).performClick();
		assertTrue(message.isFinishing());

		// After all three messages have been shown, a fourth change posts nothing: no message
		// remains, and the update check is still inside its interval.
		notifications().cancelAll();
		connectivityChange();
		settle(3000);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size()); // no message left; no update check within the day
	}

	@Test
	public void anAppMutedOnTheUpdatesScreenIsLeftOutOfTheCount() {
		install("com.example.racer", 20);
		install("com.example.football", 5);
		ActivityController<Update> c = Robolectric.buildActivity(Update.class, new Intent(app, Update.class)).setup();
		Update u = c.get();
		ListView list = (ListView) u.findViewById(R.id.update_list);
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
		// Row 1 is the second app in the list. Its bell opens a confirmation dialog, and pressing
		// yes mutes that app's updates.
		bell(list.getAdapter().getView(1, null, list)).performClick(); // Football Cup
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cancel_show_notification_dialog_yes).performClick();
		// The screen is torn down before the broadcast, so the count below comes from the
		// background run alone: only the racer remains, giving "1 ".
		c.pause().stop().destroy();
		connectivityChange();
		assertTrue(waitUntil(() -> updatesText() != null, 20000));
		assertEquals("1 " + app.getString(R.string.update_notification_message), updatesText());
	}

	/**
	 * A depth-first search returns the first ImageButton in the row's view tree, which may be the
	 * row itself, or null when there is none.
	 */
	static ImageButton bell(View row) {
		if (row instanceof ImageButton)
			return (ImageButton) row;
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				ImageButton b = bell(((ViewGroup) row).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	/** Hands the broadcast to the manifest receivers the package manager finds for it (Robolectric matches only actions). */
	void deliver(Intent intent) throws Exception {
		// Each receiver is built through its no-argument constructor and called synchronously on
		// the test thread, so any exception it throws fails the test directly.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	@Test
	public void anUninstallMadeOfflineAndAQueuedDownloadAreDoneOnTheNextConnectivityChange() throws Exception {
		install("com.example.ninja", 12);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The original mobile network info is kept so it can be restored later. Marking it
		// DISCONNECTED makes the next change find no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, false));
		// The package is removed before the broadcast so the receiver sees it gone. With no
		// connection the uninstall stays queued, which the size of 1 confirms.
		shadowOf(app.getPackageManager()).removePackage("com.example.ninja");
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.ninja")));
		connectivityChange(); // lost: nothing runs
		settle(500);
		assertEquals(1, DeletedAppStore.getPackageNames(app).size());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// App id 3 is opened with an empty title and no comment dialog. The wait below confirms
		// that the page's data has loaded.
		Intent i = new Intent(app, AppDetail.class).putExtra("appId", 3L).putExtra("appTitle", "").putExtra("showCommentDialog", false);
		Activity page = Robolectric.buildActivity(AppDetail.class, i).setup().get();
		Button download = page.findViewById(R.id.app_detail_download_btn);
		TextView name = page.findViewById(R.id.app_detail_app_name_value);
		assertTrue(waitUntil(() -> download.isShown() && download.getText().length() > 0 && name.getText().length() > 0, 20000)); // app/show answered
		download.performClick();
		// Reading the started service here removes it from the queue, so the next read returns
		// only what the connectivity change starts.
		assertNotNull(shadowOf(app).getNextStartedService()); // queued; the store is closed before its service runs
		deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent resumed = shadowOf(app).getNextStartedService();
		assertEquals("gig.downloadService.START_SERVICE", resumed.getAction());
		// Robolectric does not run started services, so the resumed download service is created
		// and given its start command by hand.
		Robolectric.buildService(DownloadService.class, resumed).create().startCommand(0, 1);
		// The pending uninstall is reported once the network is back: the local queue empties and
		// the server records the package name.
		assertTrue(waitUntil(() -> DeletedAppStore.getPackageNames(app).isEmpty(), 20000));
		assertTrue(stub("state").contains("\"package_name\":\"com.example.ninja\""));
		// Started activities are drained until an ACTION_VIEW appears. Any others started along
		// the way are discarded.
		assertTrue(waitUntil(() -> { // the resumed download runs to its end (the installer is asked)
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		}, 20000));
	}
}
