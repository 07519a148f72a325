package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.download.DownloadService;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.LoginInterface;
import ir.pridarex.ui.setting.Update;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.GigUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22, 23 and 45 (issue 11): updates badge and list, mute one app, update all, the store's own update. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesJobTest {
	Application app;
	/**
	 * This is set only by openUpdates, so it stays null in tests that never open the updates
	 * screen.
	 */
	ActivityController<Update> updates;

	@Before
	public void setUp() {
		// The server is reset first and the database cleared after, so the app starts with neither
		// old server data nor a signed-in account.
		resetServer();
		freshDatabase();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (updates != null) // the screen's list is static until it is destroyed
			updates.pause().stop().destroy();
	}

	MainActivity startApp() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("ir.pridarex");
		// Passes the launcher's own intent, so MainActivity starts exactly as it would from the
		// home screen.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	Update openUpdates(Intent i) {
		updates = Robolectric.buildActivity(Update.class, i).setup();
		Update u = updates.get();
		// The please-wait view hides once the list has loaded. The test fails if that takes longer
		// than 20 s.
		assertTrue(waitUntil(() -> u.findViewById(R.id.update_please_wait).getVisibility() != View.VISIBLE, 20000));
		return u;
	}

	static View row(Activity u, int pos) {
		ListView l = (ListView) u.findViewById(R.id.update_list);
		// Child index equals adapter position only while the list is scrolled to the top. A row
		// that is not laid out is built fresh from the adapter and is not attached to the list.
		return pos < l.getChildCount() ? l.getChildAt(pos) : l.getAdapter().getView(pos, null, l);
	}

	/**
	 * Searches depth first and returns the first ImageButton it finds, which may be the view
	 * itself.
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

	static int icon(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** Answers yes in the shown yes/no dialog and gives its message. */
	static String answerYes() {
		// Looks only at the latest dialog; any earlier dialog that is still showing is ignored.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The message is read before the click, because the yes button may dismiss the dialog.
		String message = ((TextView) d.findViewById(R.id.cancel_show_notification_dialog_message)).getText().toString();
		d.findViewById(R.id.cancel_show_notification_dialog_yes).performClick();
		return message;
	}

	@Test
	public void badgeDrawerAndListCountOnlyAppsWithANewerServerVersion() {
		install("com.example.racer", 20);
		install("com.example.chess", 14); // same as the server's
		install("com.example.notes", 60); // newer than the server's
		install("com.example.football", 5);
		MainActivity main = startApp();
		TextView badge = (TextView) main.findViewById(R.id.main_count_of_update);
		// The badge must both read "2" and be shown; isShown also requires every ancestor to be
		// visible.
		assertTrue(waitUntil(() -> "2".equals(badge.getText().toString()) && badge.isShown(), 20000));
		ListView drawer = MainActivity.slideMenuList;
		// The drawer row at position 3 should show the update title followed by the same count.
		assertEquals(Arrays.asList(app.getString(R.string.update_title), "2"), texts(drawer.getAdapter().getView(3, null, drawer)));

		main.findViewById(R.id.main_update_rel).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Update.class.getName(), open.getComponent().getClassName());
		Update u = openUpdates(open);
		// texts() collects in tree order, so this also checks the order of the rows.
		assertEquals(Arrays.asList("Street Racer", "Football Cup"), texts(u.findViewById(R.id.update_list)));
		row(u, 1).performClick();
		Intent detail = shadowOf(u).getNextStartedActivity();
		assertEquals(AppDetail.class.getName(), detail.getComponent().getClassName());
		// Football Cup, the second row, opens with appId 4, the same id the download checks below
		// use.
		assertEquals(4L, detail.getLongExtra("appId", 0));
	}

	@Test
	public void withNothingNewerTheEmptyTextShows() {
		install("com.example.chess", 14);
		Update u = openUpdates(new Intent(app, Update.class));
		assertEquals(View.VISIBLE, u.findViewById(R.id.update_empty_tv).getVisibility());
		assertNotEquals(View.VISIBLE, u.findViewById(R.id.update_all).getVisibility());
	}

	@Test
	public void theBellMutesAndUnmutesTheAppsUpdateNotification() {
		install("com.example.racer", 20);
		Update u = openUpdates(new Intent(app, Update.class));
		assertEquals(R.drawable.setting_update_icon, icon(bell(row(u, 0))));
		bell(row(u, 0)).performClick();
		assertEquals(app.getString(R.string.update_cancel_show_notification_update), answerYes());
		// The icon changes only after the app handles the answer, so the test polls for up to 5 s
		// instead of checking at once.
		assertTrue(waitUntil(() -> icon(bell(row(u, 0))) == R.drawable.setting_update_icon2, 5000));
		bell(row(u, 0)).performClick();
		assertEquals(app.getString(R.string.update_show_notification_update), answerYes());
		assertTrue(waitUntil(() -> icon(bell(row(u, 0))) == R.drawable.setting_update_icon, 5000));
	}

	/** Signs a user up on the stand-in server and answers its id. */
	static long signUp() throws Exception {
		// Fixed credentials, unlike StoreTestSupport.signUp, because logIn types these same
		// values.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webservice/v2.0.1/user/signup").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write("webservice_token=YOUR_WEBSERVICE_TOKEN&name=Ali&email=ali@mail.example&mobile=09121234567&password=secret1".getBytes("UTF-8"));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getLong("user_id");
	}

	/** Logs in on the login screen the intent opens. */
	Activity logIn(Intent loginIntent) {
		Activity login = Robolectric.buildActivity(LoginInterface.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.login_interface_user_name_title)).setText("ali@mail.example");
		((EditText) login.findViewById(R.id.login_interface_password_text)).setText("secret1");
		login.findViewById(R.id.login_interface_login_btn).performClick();
		// A finishing login screen is taken as a successful login. The activity is returned so its
		// result can be passed on.
		assertTrue(waitUntil(login::isFinishing, 20000));
		return login;
	}

	@Test
	public void updateAllSignsInQueuesTheListedAppsThenCancelsThem() throws Exception {
		install("com.example.racer", 20);
		install("com.example.football", 5);
		long uid = signUp();
		Update u = openUpdates(new Intent(app, Update.class));
		ImageButton all = (ImageButton) u.findViewById(R.id.update_all);
		all.performClick();
		assertEquals(app.getString(R.string.update_all), answerYes());
		// The user is not signed in, so the app first shows a sign-in gate. Choosing sign in
		// starts LoginInterface.
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick(); // the gate
		Intent loginIntent = shadowOf(u).getNextStartedActivity();
		Activity login = logIn(loginIntent);
		// Robolectric does not pass results between activities by itself, so the login's result is
		// handed to the updates screen here, which then queues the downloads.
		shadowOf(u).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(21, DownloadDao.getDownloadByAppId(app, 1, uid).getRetryCount());
		assertEquals(1, DownloadDao.getDownloadByAppId(app, 4, uid).getPageCount());
		// Queuing starts the download service through this action string.
		assertEquals("gig.downloadService.START_SERVICE", shadowOf(app).getNextStartedService().getAction());
		assertEquals(R.drawable.cancel_all_update_btn_selector, icon(all));

		all.performClick();
		assertEquals(app.getString(R.string.cancel_all_update), answerYes());
		assertEquals(3, DownloadDao.getDownloadByAppId(app, 1, uid).getPageCount());
		assertEquals(3, DownloadDao.getDownloadByAppId(app, 4, uid).getPageCount());
		// Takes the most recent broadcast sent.
		Intent stop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("gig.stopDownload.receiver", stop.getAction());
		assertEquals(R.drawable.update_all_btn_selector, icon(all));
	}

	@Test
	public void updateAllSkipsAppsAboveTheDevicesSdkAndRowsFollowTheDownload() throws Exception {
		install("com.example.racer", 20); // min SDK 9
		install("com.example.football", 5); // min SDK 14
		long uid = signUp();
		logIn(new Intent(app, LoginInterface.class));
		Update u = openUpdates(new Intent(app, Update.class));
		u.findViewById(R.id.update_all).performClick();
		// SDK_INT is lowered only while the answer is handled, where the app compares each app's
		// minimum SDK. At 13, racer (min 9) is queued and football (min 14) is skipped. The
		// finally block restores the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13); // an older device
		try {
			answerYes();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
		}
		assertNotNull(DownloadDao.getDownloadByAppId(app, 1, uid));
		assertNull(DownloadDao.getDownloadByAppId(app, 4, uid));
		// Robolectric does not start services on its own, so the recorded start intent is given to
		// a hand-built service, with flags 0 and startId 1.
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(waitUntil(() -> texts(row(u, 0)).contains("% 100"), 20000)); // the row follows the download
		assertNotNull(installer()); // the zip package's unzip chain has ended too
	}

	@Test
	public void aNewerStoreVersionOffersItsDownloadAndInstallsItAnEqualOneDoesNot() {
		// The "Download" flag marks a pending store download. The start-up version check clears it
		// when the server's version is not newer.
		GigUtils.saveBooleanPreference(app, "Download", true);
		startApp();
		assertTrue(waitUntil(() -> !GigUtils.getBooleanPreference(app, "Download"), 20000)); // checked: not newer
		assertNull(gigDialog());
		// Raises the server's store version, non-forced, so that the next start sees a newer one.
		stub("store-version?version=2&force=0");
		MainActivity m = startApp();
		assertTrue(waitUntil(() -> gigDialog() != null, 20000));
		Dialog d = gigDialog();
		assertTrue(shadowOf(d).isCancelable());
		d.findViewById(R.id.update_gig_dialog_download).performClick();
		assertFalse(d.isShowing());
		assertFalse(m.isFinishing());
		Intent install = installer();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file must reach this full length, so a partial download fails the test.
		assertEquals(61440, new File(install.getData().getPath()).length());
		assertFalse(GigUtils.getBooleanPreference(app, "Download"));
	}

	@Test
	public void aForcedStoreUpdateCannotBeDismissed() {
		stub("store-version?version=3&force=1");
		MainActivity main = startApp();
		assertTrue(waitUntil(() -> gigDialog() != null, 20000));
		Dialog d = gigDialog();
		assertFalse(shadowOf(d).isCancelable());
		// Clears earlier toasts, so the latest one must come from the back key.
		ShadowToast.reset();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.update_gig_dialog_can_not_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		d.findViewById(R.id.update_gig_dialog_download).performClick();
		// A forced update finishes the main screen once the download is chosen.
		assertTrue(main.isFinishing());
		assertNotNull(installer());
	}

	@Test
	public void aPendingStoreDownloadResumesOnConnectivityChange() {
		stub("store-version?version=2&force=0");
		GigUtils.saveBooleanPreference(app, "Download", true); // left by the dialog's download button
		// The broadcast reaches the app's registered receiver. installer() then idles the looper
		// until the install intent appears.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(61440, new File(installer().getData().getPath()).length());
		assertFalse(GigUtils.getBooleanPreference(app, "Download"));
	}

	/** Waits for the app to ask Android to install a file. */
	Intent installer() {
		Intent[] found = new Intent[1];
		assertTrue(waitUntil(() -> {
			// Drains every started activity and keeps the last ACTION_VIEW, so calling this also
			// throws away the other started intents.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					found[0] = i;
			return found[0] != null;
		}, 20000));
		return found[0];
	}

	/** The store's update dialog, if one is showing. */
	static Dialog gigDialog() {
		// getShownDialogs also returns dialogs that were dismissed, hence the isShowing check. The
		// store dialog is recognized by its download button.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.update_gig_dialog_download) != null)
				return d;
		return null;
	}
}
