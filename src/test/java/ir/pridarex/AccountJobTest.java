/*
 * Robolectric tests that drive the user account flows through MainActivity's drawer, dialogs and
 * screens, against an HTTP test server whose state is checked by stub calls. setUp resets the
 * server and local database and builds a fresh MainActivity, so every test starts signed out.
 * Robolectric records started activities instead of launching them. The helpers drawer, next and
 * returnResult therefore build each started screen by hand and pass its result back to main.
 * Network work is asynchronous, so checks poll with waitUntil for toasts, dialogs or texts. post()
 * seeds or checks server state directly, with the same form format the app sends.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.model.EventInfo;
import ir.pridarex.ui.setting.Favorite;
import ir.pridarex.ui.setting.LoginInterface;
import ir.pridarex.ui.setting.UserAccountMain;
import ir.pridarex.ui.setting.UserRegistration;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.GigUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The user account jobs (issue 12): sign up, log in, forgotten password, account screen, password, profile, favourites, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHost.RealTabSpec.class) // listed in robolectric.properties too, but only taken from here
public class AccountJobTest {
	/**
	 * The screen that drawer taps start from, and that returnResult hands results back to.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		resetServer();
		freshDatabase();
		// setup() runs the whole create-to-resume lifecycle, so the drawer list and its header
		// exist before any test taps them.
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** Taps a drawer entry (and, when given, a button of the sign-in gate it shows) and opens the screen it starts. */
	Activity drawer(int pos, int gateButton) {
		// A static field, so it belongs to the MainActivity most recently created, which is main
		// here.
		ListView l = MainActivity.slideMenuList;
		// The row view comes straight from the adapter, and position and id are both pos. This
		// fires the item listener without opening the drawer.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		// 0 means no gate dialog is expected, e.g. the favourites entry once signed in.
		if (gateButton != 0) {
			ShadowDialog.getLatestDialog().findViewById(gateButton).performClick();
		}
		// Fails the test when the tap started nothing.
		return next(main);
	}

	static Activity next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started screens in order.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// The recorded intent is passed on, so its extras and request reach the new screen.
		return Robolectric.buildActivity(classOf(i), i).setup().get();
	}

	static Class<? extends Activity> classOf(Intent i) {
		try {
			// A class that is not an Activity makes asSubclass throw ClassCastException, which
			// fails the test.
			return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished screen's result back to the main screen, as Android does. */
	void returnResult(Activity done) {
		// Any result but RESULT_OK fails here, before anything is delivered.
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		// Robolectric matches done's intent against those main started for a result, to find the
		// request code for main's onActivityResult.
		shadowOf(main).receiveResult(done.getIntent(), Activity.RESULT_OK, shadowOf(done).getResultIntent());
	}

	/** Waits for the drawer's header row to show the texts (the drawer itself stays closed). */
	static void headerShows(String... t) {
		// Row 0 of the drawer list is the header. containsAll ignores order, and the wait gives up
		// after 20000 ms.
		assertTrue(waitUntil(() -> texts(MainActivity.slideMenuList.getChildAt(0)).containsAll(List.of(t)), 20000));
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast of the given string. */
	static void clickFor(View v, int toast) {
		// Clearing old toasts keeps an earlier toast with the same text from passing the wait.
		ShadowToast.reset();
		v.performClick();
		// The string is resolved through the view's context, so the expected text matches the
		// app's resources.
		String want = v.getContext().getString(toast);
		assertTrue("toast " + want + " but " + ShadowToast.getTextOfLatestToast(), waitUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/** Waits for the latest dialog to be a shown one holding the given view. */
	static Dialog dialogWith(int id) {
		// Only the latest dialog is checked, so a dialog opened later hides an earlier one from
		// this helper.
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null, 20000));
		return ShadowDialog.getLatestDialog();
	}

	/** Calls an endpoint of the stand-in the way the app's tasks do (a form POST). */
	static JSONObject post(String path, String... form) throws Exception {
		// form holds name, value pairs, and an odd count throws. Only values are URL-encoded. For
		// example post("user/login", "user_name", "a@b", "password", "x") appends
		// &user_name=a%40b&password=x.
		StringBuilder b = new StringBuilder("webservice_token=YOUR_WEBSERVICE_TOKEN");
		for (int i = 0; i < form.length; i += 2) {
			b.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// Plain http, unlike the https address the app's tasks use.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webservice/v2.0.1/" + path).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		// Reading the input sends the request, and the whole body must be a single JSON object.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static String signupOnServer(String email, String mobile) throws Exception {
		// Signs a user up with password secret1 and returns the server's user_id as text for later
		// comparisons.
		return post("user/signup", "name", "Ali", "email", email, "mobile", mobile, "password", "secret1").getString("user_id");
	}

	/** Logs in through the drawer's account gate and returns the account screen the main screen then opens, once its dashboard shows. */
	Activity logIn(String user, String password) {
		// Drawer row 0 is the header; while signed out, tapping it shows the sign-in or sign-up
		// gate.
		Activity login = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_in);
		type(login.getWindow().getDecorView(), R.id.login_interface_user_name_title, user);
		type(login.getWindow().getDecorView(), R.id.login_interface_password_text, password);
		clickFor(login.findViewById(R.id.login_interface_login_btn), R.string.done_login);
		// The login screen finishes only after the done_login toast that clickFor waited for.
		assertTrue(login.isFinishing());
		returnResult(login);
		// Main starts the account screen only after it receives the login result.
		Activity acc = next(main);
		assertTrue(waitUntil(() -> acc.findViewById(R.id.user_account_dashboard_main_lin).getVisibility() == View.VISIBLE, 20000));
		return acc;
	}

	@Test
	public void signUpFromTheDrawerGateStoresTheUserAndOpensTheAccount() {
		// A download recorded before sign-up, with end 7, is later expected among the new user's
		// downloads.
		EventInfo earlier = new EventInfo();
		earlier.setStartAt(-1);
		earlier.setEndAt(7);
		DownloadDao.insertDownload(main, earlier);
		Activity reg = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_up);
		assertTrue(reg instanceof UserRegistration);
		View r = reg.getWindow().getDecorView();
		type(r, R.id.register_interface_email_title, "ali@mail.example");
		type(r, R.id.register_interface_password_text, "secret1");
		type(r, R.id.register_interface_repassword_text, "secret1");
		type(r, R.id.register_interface_name_text, "Ali");
		clickFor(reg.findViewById(R.id.register_interface_register_btn), R.string.register_interface_done_register);
		assertTrue(reg.isFinishing());
		// The server stored the new account with the typed email.
		assertTrue(stub("state").contains("\"email\":\"ali@mail.example\""));
		long id = GigUtils.getCurrentUserId(main);
		// Checks that the earlier download row is now found under the signed-up user's id.
		assertEquals(7, ((EventInfo) DownloadDao.getDownloadsByUser(main, id).get(0)).getEndAt());
		headerShows("Ali", "ali@mail.example");
		returnResult(reg);
		assertTrue(next(main) instanceof UserAccountMain);
	}

	@Test
	public void signUpRulesRefuseBadInputAndTheServersRefusal() throws Exception {
		// Takes an email in advance, so the last attempt below is refused by the server and not by
		// the form checks.
		signupOnServer("taken@mail.example", "");
		Activity reg = drawer(1, R.id.sign_in_or_sign_up_dialog_sign_up);
		View r = reg.getWindow().getDecorView(), send = reg.findViewById(R.id.register_interface_register_btn);
		// Each step fixes the field the previous toast named, so the order matches the order the
		// rules are checked in: empty user, empty password, short password, repeat mismatch, bad
		// email, bad mobile.
		clickFor(send, R.string.register_interface_empty_user);
		type(r, R.id.register_interface_email_title, "new@mail.example");
		clickFor(send, R.string.register_interface_empty_pass);
		type(r, R.id.register_interface_password_text, "12345");
		// Five characters are too short, and six pass at the next step.
		clickFor(send, R.string.register_interface_short_pass);
		type(r, R.id.register_interface_password_text, "123456");
		type(r, R.id.register_interface_repassword_text, "123457");
		clickFor(send, R.string.register_interface_re_pass);
		type(r, R.id.register_interface_repassword_text, "123456");
		type(r, R.id.register_interface_email_title, "new.mail.example");
		clickFor(send, R.string.register_interface_error_user);
		type(r, R.id.register_interface_email_title, "");
		// Ten digits are refused as a mobile, while the eleven-digit 09121234567 is accepted
		// elsewhere.
		type(r, R.id.register_interface_tel_title, "0912345678");
		clickFor(send, R.string.register_interface_error_tel);
		// Only the account made in advance exists, so none of the refused forms reached the
		// server.
		assertEquals(1, new JSONObject(stub("state")).getJSONArray("users").length());
		type(r, R.id.register_interface_email_title, "taken@mail.example");
		type(r, R.id.register_interface_tel_title, "");
		// All form rules now pass, so this toast comes from the server refusing the taken email.
		clickFor(send, R.string.register_interface_error_register);
		assertFalse(reg.isFinishing());
		assertFalse(GigUtils.isUserLoggedIn(main));
		// The name was never typed, so the field still holds its default text.
		assertEquals(reg.getString(R.string.register_interface_defult_name), ((EditText) reg.findViewById(R.id.register_interface_name_text)).getText().toString());
	}

	@Test
	public void logInFromTheGateRefusesAWrongPasswordThenLogsIn() throws Exception {
		String id = signupOnServer("ali@mail.example", "09121234567");
		Activity login = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_in);
		assertTrue(login instanceof LoginInterface);
		View v = login.getWindow().getDecorView(), send = login.findViewById(R.id.login_interface_login_btn);
		type(v, R.id.login_interface_user_name_title, "ali@mail.example");
		type(v, R.id.login_interface_password_text, "wrong12");
		clickFor(send, R.string.error_login);
		assertFalse(login.isFinishing());
		type(v, R.id.login_interface_password_text, "secret1");
		clickFor(send, R.string.done_login);
		assertTrue(login.isFinishing());
		// The app now stores the same user id the server issued.
		assertEquals(id, String.valueOf(GigUtils.getCurrentUserId(main)));
		headerShows("ali@mail.example");
		returnResult(login);
		assertTrue(next(main) instanceof UserAccountMain);
	}

	@Test
	public void logInRulesRefuseBadInputAndAMobileLogsIn() throws Exception {
		// A mobile-only user, so the mobile login path is the one exercised.
		signupOnServer("", "09121234567");
		Activity login = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_in);
		View v = login.getWindow().getDecorView(), send = login.findViewById(R.id.login_interface_login_btn);
		// The order is the same as in sign-up: empty user, then empty password, then the format of
		// the user name.
		clickFor(send, R.string.login_interface_empty_user);
		type(v, R.id.login_interface_user_name_title, "0912123456");
		clickFor(send, R.string.login_interface_empty_pass);
		type(v, R.id.login_interface_password_text, "secret1");
		// With both fields filled, the ten-digit number is refused by the mobile rule.
		clickFor(send, R.string.register_interface_error_tel);
		type(v, R.id.login_interface_user_name_title, "ali@mail");
		// Neither a mobile nor a complete email address.
		clickFor(send, R.string.login_interface_error_user);
		assertFalse(GigUtils.isUserLoggedIn(main));
		type(v, R.id.login_interface_user_name_title, "09121234567");
		clickFor(send, R.string.done_login);
		headerShows("09121234567");
	}

	/** Runs step 1 of the forgotten-password dialogs from the login screen for the user name. */
	static void forgotStep1(Activity login, String user) {
		// The forgotten-password link opens step 1, a dialog asking for the email or mobile.
		login.findViewById(R.id.login_interface_forgot_pass).performClick();
		Dialog d = dialogWith(R.id.select_mobile_or_email_dialog_user_name);
		type(d.getWindow().getDecorView(), R.id.select_mobile_or_email_dialog_user_name, user);
		d.findViewById(R.id.select_mobile_or_email_dialog_send).performClick();
	}

	/** Clicks send with the server down for that one request, run within the click: its answer is lost and the app retries. */
	static void clickLosingTheAnswer(View send) {
		// Runnable::run makes each AsyncTask run inside performClick, so the request reaches the
		// server while it is down.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		stub("down?value=1");
		send.performClick();
		stub("down?value=0");
		// Restores the normal executor, so the app's later retry runs as usual against the server,
		// which is up again.
		ShadowPausedAsyncTask.reset();
	}

	static void setNewPassword(String password) {
		Dialog d = dialogWith(R.id.forgot_password_step3_dialog_new_pass);
		View v = d.getWindow().getDecorView();
		type(v, R.id.forgot_password_step3_dialog_new_pass, password);
		// A mismatched repeat is refused first, then the matching pair is sent.
		type(v, R.id.forgot_password_step3_dialog_re_new_pass, password + "x");
		clickFor(d.findViewById(R.id.forgot_password_step3_dialog_send), R.string.forgot_password_step3_error);
		type(v, R.id.forgot_password_step3_dialog_re_new_pass, password);
		clickFor(d.findViewById(R.id.forgot_password_step3_dialog_send), R.string.forgot_password_change_password_done);
	}

	@Test
	public void forgottenPasswordByEmailRefusesAWrongCodeAndSetsTheNewPassword() throws Exception {
		signupOnServer("ali@mail.example", "");
		Activity login = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_in);
		// An unknown address gets the step-1 error toast, and the login screen stays open.
		forgotStep1(login, "nobody@mail.example");
		assertTrue(waitUntil(() -> login.getString(R.string.forgot_password_email_step1_error).equals(ShadowToast.getTextOfLatestToast()), 20000));
		forgotStep1(login, "ali@mail.example");
		Dialog d = dialogWith(R.id.forgot_password_step2_dialog_token);
		// The server's current reset code for the user, read through the test hook.
		String code = new JSONObject(stub("reset-code?user=ali@mail.example")).getString("code");
		// Appending a digit makes the code wrong, so step 2 refuses it.
		type(d.getWindow().getDecorView(), R.id.forgot_password_step2_dialog_token, code + "9");
		clickFor(d.findViewById(R.id.forgot_password_step2_dialog_send), R.string.forgot_password_step2_email_error);
		// The flow restarts from step 1, so the code is read again and not reused from before.
		forgotStep1(login, "ali@mail.example");
		Dialog d2 = dialogWith(R.id.forgot_password_step2_dialog_token);
		code = new JSONObject(stub("reset-code?user=ali@mail.example")).getString("code");
		type(d2.getWindow().getDecorView(), R.id.forgot_password_step2_dialog_token, code);
		clickLosingTheAnswer(d2.findViewById(R.id.forgot_password_step2_dialog_send)); // the retry sends the same code
		setNewPassword("newpass1");
		// user_id -1 is the server's refusal, so the old password no longer works.
		assertEquals(-1, post("user/login", "user_name", "ali@mail.example", "password", "secret1").getLong("user_id"));
		type(login.getWindow().getDecorView(), R.id.login_interface_user_name_title, "ali@mail.example");
		type(login.getWindow().getDecorView(), R.id.login_interface_password_text, "newpass1");
		clickFor(login.findViewById(R.id.login_interface_login_btn), R.string.done_login);
	}

	@Test
	public void forgottenPasswordByMobileSetsTheNewPassword() throws Exception {
		signupOnServer("", "09121234567");
		Activity login = drawer(0, R.id.sign_in_or_sign_up_dialog_sign_in);
		forgotStep1(login, "09121234567");
		Dialog d = dialogWith(R.id.forgot_password_step2_dialog_token);
		String code = new JSONObject(stub("reset-code?user=09121234567")).getString("code");
		// For a mobile user the token field is already filled with the code.
		assertEquals(code, ((EditText) d.findViewById(R.id.forgot_password_step2_dialog_token)).getText().toString());
		clickLosingTheAnswer(d.findViewById(R.id.forgot_password_step2_dialog_send)); // the retry sends the same token
		setNewPassword("newpass1");
		assertNotEquals(-1, post("user/login", "user_name", "09121234567", "password", "newpass1").getLong("user_id"));
	}

	@Test
	public void accountScreenShowsProfileCreditTransactionsAndPurchases() throws Exception {
		String id = signupOnServer("ali@mail.example", "09121234567");
		// 20000 credit, minus the 5000 purchase of app 2 below, leaves the 15000 expected on the
		// account screen.
		stub("give-credit?user_id=" + id + "&amount=20000");
		post("app/purchase", "user_id", id, "login_token", "", "app_id", "2", "type", "credit");
		Activity acc = logIn("ali@mail.example", "secret1");
		assertTrue(acc instanceof UserAccountMain);
		View root = acc.getWindow().getDecorView();
		// The balance text is expected as the amount, two spaces, then the currency string.
		assertTrue(waitUntil(() -> texts(root).containsAll(List.of("Ali", "ali@mail.example", "09121234567", "15000  " + acc.getString(R.string.user_account_report_toman))), 20000));
		TabHost tabs = acc.findViewById(android.R.id.tabhost);
		// Tab 0 lists transactions: the 20000 top-up and the 5000 app purchase.
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		assertTrue(waitUntil(() -> texts(root).containsAll(List.of(acc.getString(R.string.user_account_add_credit), "20000", acc.getString(R.string.user_account_buy_app), "5000")), 20000));
		// The transactions request must not have gone over plain http.
		assertFalse(calledOverPlainHttp("user/transactions"));
		// Tab 1 lists purchases, which holds app 2 by its title.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(waitUntil(() -> texts(root).contains("Chess Master"), 20000));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOnesRules() throws Exception {
		signupOnServer("ali@mail.example", "");
		Activity acc = logIn("ali@mail.example", "secret1");
		acc.findViewById(R.id.user_account_change_password_lin).performClick();
		Dialog d = dialogWith(R.id.change_password_old);
		View v = d.getWindow().getDecorView(), ok = d.findViewById(R.id.change_password_dialog_ok);
		// The old password is wrong but the new one is too short, and the short-password toast
		// wins. So the new password's rules are checked before the old one.
		type(v, R.id.change_password_old, "wrong12");
		type(v, R.id.change_password_new, "12345");
		clickFor(ok, R.string.change_password_short_pass);
		type(v, R.id.change_password_new, "newpass1");
		type(v, R.id.change_password_renew, "newpass2");
		clickFor(ok, R.string.change_password_wrong_new_pass);
		type(v, R.id.change_password_renew, "newpass1");
		// Only after the new pair is valid is the wrong old password reported.
		clickFor(ok, R.string.change_password_wrong_old_pass);
		type(v, R.id.change_password_old, "secret1");
		clickFor(ok, R.string.change_password_done);
		// The dialog closes only on success.
		assertFalse(d.isShowing());
		assertNotEquals(-1, post("user/login", "user_name", "ali@mail.example", "password", "newpass1").getLong("user_id"));
	}

	@Test
	public void editProfileSavesNameAndTheMissingMobile() throws Exception {
		String id = signupOnServer("ali@mail.example", "");
		Activity acc = logIn("ali@mail.example", "secret1");
		acc.findViewById(R.id.user_account_edit_account_lin).performClick();
		Dialog d = dialogWith(R.id.edit_profile_name);
		// Email cannot be edited here, and its field is plain text.
		assertFalse(d.findViewById(R.id.edit_profile_email).isEnabled());
		// TYPE_MASK_CLASS keeps only the class bits of the input type.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ((EditText) d.findViewById(R.id.edit_profile_email)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
		type(d.getWindow().getDecorView(), R.id.edit_profile_name, "Reza");
		type(d.getWindow().getDecorView(), R.id.edit_profile_mobile, "09127654321");
		// The success toast reuses the done_favorite string.
		clickFor(d.findViewById(R.id.edit_profile_dialog_ok), R.string.done_favorite);
		assertTrue(waitUntil(() -> texts(acc.getWindow().getDecorView()).containsAll(List.of("Reza", "ali@mail.example", "09127654321")), 20000));
		// The server record and the local account table both hold the new mobile.
		JSONObject u = new JSONObject(stub("state?user_id=" + id));
		assertEquals("Reza", u.getString("name"));
		assertEquals("09127654321", u.getString("mobile"));
		assertEquals("09127654321", UserAccountTable.loadAccount(main).getMobile());
	}

	@Test
	public void favouritesListShowsTheUsersFavouritesOrTheEmptyText() throws Exception {
		String id = signupOnServer("ali@mail.example", "");
		logIn("ali@mail.example", "secret1");
		// Drawer row 4 opens favourites. Signed in, no gate is shown, hence 0.
		Activity fav = drawer(4, 0);
		assertTrue(fav instanceof Favorite);
		assertTrue(waitUntil(() -> fav.findViewById(R.id.favorite_empty_tv).getVisibility() == View.VISIBLE, 20000));
		// Favourites are added on the server, then a new favourites screen is opened to load the
		// list again.
		post("app/faved", "user_id", id, "login_token", "", "app_id", "2");
		post("app/faved", "user_id", id, "login_token", "", "app_id", "6");
		Activity fav2 = drawer(4, 0);
		assertTrue(waitUntil(() -> texts(fav2.getWindow().getDecorView()).containsAll(List.of("Chess Master", "Quick Notes")), 20000));
		// The favourites request must not have gone over plain http.
		assertFalse(calledOverPlainHttp("app/fav"));
	}

	@Test
	public void logOutFromTheHeaderOrTheDashboardShowsSignUpSignInAgain() throws Exception {
		signupOnServer("ali@mail.example", "");
		String signIn = main.getString(R.string.signup_signin);
		Activity acc = logIn("ali@mail.example", "secret1");
		// Logs out through exit_lin. The second round below uses exit_account_lin, a different
		// control with the same effect.
		acc.findViewById(R.id.user_account_exit_lin).performClick();
		assertTrue(acc.isFinishing());
		assertFalse(GigUtils.isUserLoggedIn(main));
		// The header is back to the sign-up or sign-in text.
		headerShows(signIn);
		acc = logIn("ali@mail.example", "secret1");
		acc.findViewById(R.id.user_account_exit_account_lin).performClick();
		assertTrue(acc.isFinishing());
		headerShows(signIn);
	}
}
