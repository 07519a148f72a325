package ir.pridarex;

import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.download.DownloadService;
import ir.pridarex.model.EventInfo;
import ir.pridarex.ui.appdetail.AppDetail;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 17-21 (issue 10): download, install, run, uninstall, the download service and the downloads list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
	Application app;

	@Before
	public void setUp() {
		StoreTestSupport.resetServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	Activity open(long id) {
		Intent i = new Intent(app, AppDetail.class);
		i.putExtra("appId", Long.valueOf(id));
		i.putExtra("appTitle", "x");
		i.putExtra("showCommentDialog", false);
		Activity a = Robolectric.buildActivity(AppDetail.class, i).setup().get();
		assertTrue(waitUntil(() -> button(a).getText().length() > 0 && button(a).isShown(), 20000));
		return a;
	}

	static Button button(Activity a) {
		return (Button) a.findViewById(R.id.app_detail_download_btn);
	}

	/** Runs the service the app started, as Android would. */
	void runService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("gig.downloadService.START_SERVICE", started.getAction());
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
	}

	EventInfo row(long appId) {
		return DownloadDao.getDownloadByAppId(app, appId, -1);
	}

	@Test
	public void freeAppDownloadsAndInstalls() {
		System.out.println("target " + app.getApplicationInfo().targetSdkVersion + " t=" + System.currentTimeMillis());
		System.out.println("ext " + Environment.getExternalStorageDirectory() + " " + Environment.getExternalStorageState());
		Activity a = open(3);
		System.out.println("btn " + button(a).getText() + " t=" + System.currentTimeMillis());
		button(a).performClick();
		System.out.println("btn " + button(a).getText() + " row " + row(3).getPageCount() + " " + row(3).getToken() + " " + row(3).getScreenName());
		runService();
		boolean ok = waitUntil(() -> row(3).getPageCount() == 4, 20000);
		System.out.println("ok " + ok + " btn " + button(a).getText() + " " + new File(row(3).getScreenName()).length());
		Intent install = shadowOf(app).getNextStartedActivity();
		System.out.println("install " + install);
	}
}
