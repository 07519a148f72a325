package ir.pridarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared helpers of the Robolectric tests: the stand-in server's test-only calls and waiting for the app's background work. */
public final class StoreTestSupport {
	private StoreTestSupport() {
	}

	/** Calls a test-only URL of the stand-in server (path below /stub/) and answers its body. */
	public static String stub(String pathAndQuery) {
		// The loop has no bound of its own. It ends either by returning the body or by throwing
		// after 301 failed tries, spaced 100 ms apart and each allowed up to 2 s to connect.
		for (int i = 0; ; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/stub/" + pathAndQuery).openConnection();
				c.setConnectTimeout(2000);
				c.setReadTimeout(10000);
				InputStream in = c.getInputStream();
				String body = new String(in.readAllBytes(), "UTF-8");
				in.close();
				return body;
			} catch (Exception e) {
				// Every exception counts as not reachable, including an HTTP error status thrown
				// by getInputStream, so it is retried in the same way.
				if (i >= 300) {
					throw new AssertionError("stand-in server not reachable: " + e);
				}
				sleep(100);
			}
		}
	}

	/** Whether the app called this web service path (e.g. "user/transactions") over plain http, where its tokens travel in the clear. */
	public static boolean calledOverPlainHttp(String path) {
		// Looks for the path wrapped in double quotes, so a path that is only the start of a
		// listed one, such as "user/trans", does not count.
		return stub("plain-http").contains("\"" + path + "\"");
	}

	/** Waits for the server and resets its in-memory state to a new server's. */
	public static void resetServer() {
		stub("ping");
		stub("reset");
	}

	/** Installs a package at the given version in the device's package manager. */
	public static void install(String pkg, int version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		// Sets a real system drawable id, so code that loads the installed app's icon gets a
		// drawable rather than resource id 0.
		p.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		// After this call, the package manager's queries report the package at this versionCode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Runs the main looper and waits for background tasks until the condition holds. */
	public static boolean waitUntil(Callable<Boolean> condition, long timeoutMs) {
		// The deadline uses wall time, not Robolectric's clock, because the background tasks run
		// on real threads.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idle() runs only the main-looper tasks that are already due and does not move the
			// clock, so delayed posts still wait; until() is the helper that advances the clock.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// An exception from the condition counts as "not yet", for example a
				// NullPointerException from a view that is not inflated yet. A null result also
				// counts as false.
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			} catch (Exception ignored) {
			}
			// The condition is checked before the deadline, so it runs at least once even with a
			// zero timeout. A false return means it never held in time.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(50);
		}
	}

	/** Makes the app open its database afresh: its handle is static and would keep the previous test's rows (e.g. a signed-in account). */
	public static void freshDatabase() {
		try {
			// Both static fields are cleared by reflection. If DatabaseHelper renames either
			// field, this throws an AssertionError.
			for (String name : new String[] { "instance", "writableDb" }) {
				java.lang.reflect.Field f = ir.pridarex.database.DatabaseHelper.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric's WebView loads no pages: fetches the bank page as the app's WebView posts it ("action=...&RefId=...")
	 * and answers the store URL the page navigates to, for the screen's own WebViewClient.
	 */
	public static String bankCallback(String action, String refId) throws Exception {
		// The action URL serves twice: as the address the form is posted to and as the first field
		// of the body.
		HttpURLConnection c = (HttpURLConnection) new URL(action).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(("action=" + action + "&RefId=" + refId).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// Takes the first href in the page. The only entity undone is &amp;, so
			// "a?x=1&amp;y=2" becomes "a?x=1&y=2".
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			if (!m.find()) {
				throw new AssertionError("bank page without a return address");
			}
			return m.group(1).replace("&amp;", "&");
		}
	}

	/** Registers a user on the stand-in server (its user/signup endpoint, as a sign-up elsewhere would) and answers the user id. */
	public static long signUp(String email, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webservice/v2.0.1/user/signup").openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(("webservice_token=t&name=Ali&mobile=&email=" + email + "&password=" + password).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The reply must be JSON with a numeric user_id; otherwise getLong throws a
			// JSONException.
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getLong("user_id");
		}
	}

	/** waitUntil, moving the clock on 20 ms a round: paused frames and the app's timed posts run as on a device. */
	public static boolean until(Callable<Boolean> condition) {
		return waitUntil(() -> {
			// Each round advances Robolectric's clock by 20 ms on top of waitUntil's idle(). The
			// 20 s timeout is still measured in wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		}, 20000);
	}

	/** Runs the main looper for a while, letting background tasks finish. */
	public static void settle(long ms) {
		// The condition is never true, so this always runs for the full time and returns false,
		// which is ignored here.
		waitUntil(() -> false, ms);
	}

	/** The texts of every shown TextView below the view, in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE skips its whole subtree. The visibility of the root's own
		// ancestors is not checked.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the list.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the catch cleared; the waiting loops themselves do
			// not check it.
			Thread.currentThread().interrupt();
		}
	}
}
