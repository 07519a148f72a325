/*
 * Drives the credit flows under Robolectric: charging by a bank page, redeeming gift codes, and
 * buying a paid app by credit or by bank. setUp resets the server and database, builds the main
 * screen whose drawer every test starts from, and signs up the user whose id the state queries
 * use. The tests sign in through a drawer gate, then work on the account screen or an app page;
 * bank() plays the payment page and returns its result to the screen that asked for it. Each
 * outcome is checked both on screen and in the server's state JSON, so credit shown but not
 * recorded fails.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.pridarex.buy.Buy;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.LoginInterface;
import ir.pridarex.ui.setting.UserAccountMain;
import ir.pridarex.ui.tabs.MainActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33-35 (issue 13): charge credit by bank or gift code, buy a paid app by credit or bank page. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobTest {
	/**
	 * The paid app's id, used as the appId extra and as the only entry expected in the bought
	 * list.
	 */
	static final long CHESS = 2; // 5000 Toman in the catalogue
	Application app;
	/**
	 * The drawer belongs to this screen, which also receives the login result and starts the
	 * account screen.
	 */
	MainActivity main;
	/**
	 * Kept as text because it is spliced into the state and give-credit query strings.
	 */
	String user;

	@Before
	public void setUp() throws Exception {
		resetServer();
		freshDatabase();
		ShadowChoreographer.setPaused(true); // a queued download's button blinks without end: frames run only as until() moves the clock
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		user = AccountJobTest.signupOnServer("ali@mail.example", "");
	}

	/** Taps a drawer entry, signs in at its gate and answers the account screen the main screen then opens. */
	UserAccountMain signInFromDrawer(int pos) {
		// The drawer list is read from a static field of MainActivity, not from main's views.
		ListView l = MainActivity.slideMenuList;
		// The row view is passed with pos as both position and id, as a real tap on that row
		// would.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		// Drawer entries that need an account first show the sign-in gate; its sign-in button
		// starts the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		LoginInterface login = Robolectric.buildActivity(LoginInterface.class, i).setup().get();
		((EditText) login.findViewById(R.id.login_interface_user_name_title)).setText("ali@mail.example");
		((EditText) login.findViewById(R.id.login_interface_password_text)).setText("secret1");
		login.findViewById(R.id.login_interface_login_btn).performClick();
		assertTrue(until(login::isFinishing));
		// The login's result is handed to main by hand; this is what makes main open the account
		// screen read next.
		shadowOf(main).receiveResult(i, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Intent acc = shadowOf(main).getNextStartedActivity();
		assertEquals(UserAccountMain.class.getName(), acc.getComponent().getClassName());
		// The account screen is built from the intent main started, so any extras that intent
		// carries (such as one asking for the price dialog) take effect.
		return Robolectric.buildActivity(UserAccountMain.class, acc).setup().get();
	}

	static Dialog dialogWith(int id) {
		// The newest dialog must be showing and hold the view, so a dialog closed earlier or of
		// another kind does not satisfy the wait.
		assertTrue(until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	static boolean showsCredit(Activity acc, long credit) {
		// The amount and the toman label are joined by two spaces, as the account screen writes
		// them; e.g. 20000 needs the text "20000" followed by two spaces and the label.
		return texts(acc.getWindow().getDecorView()).contains(credit + "  " + acc.getString(R.string.user_account_report_toman));
	}

	long credit() throws Exception {
		// The credit comes from the server's state JSON for this user, not from the screen.
		return new JSONObject(stub("state?user_id=" + user)).getLong("credit");
	}

	boolean bought() throws Exception {
		// Only the exact list [2] passes, so another app or a second purchase of the same app
		// fails it.
		return new JSONObject(stub("state?user_id=" + user)).getJSONArray("bought").toString().equals("[" + CHESS + "]");
	}

	/** Waits for the bank page the screen starts (request code), lets the stand-in's bank answer and hands the result back. */
	void bank(Activity screen, int requestCode, boolean paid) throws Exception {
		// A one-element array lets the lambda keep the intent it popped.
		ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
		assertTrue(until(() -> (got[0] = shadowOf(screen).getNextStartedActivityForResult()) != null // skips the screens started before
				&& got[0].requestCode == requestCode && got[0].intent.getComponent().getClassName().equals(Buy.class.getName())));
		Intent i = got[0].intent;
		if (paid) {
			// Without mark-paid the server treats this RefId as unpaid, which is how the unpaid
			// cases are made.
			stub("mark-paid?ref_id=" + i.getStringExtra("RefId"));
		}
		Buy page = Robolectric.buildActivity(Buy.class, i).setup().get();
		WebView web = page.findViewById(R.id.buy_creadit_webview);
		// Loading the callback URL made from ActionUrl and RefId is how the bank hands control
		// back; the page's WebViewClient takes it and finishes with a result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bankCallback(i.getStringExtra("ActionUrl"), i.getStringExtra("RefId")));
		assertTrue(page.isFinishing());
		// Toasts shown by the page are cleared so that the toast checked next is the one the
		// asking screen shows for the result.
		ShadowToast.reset();
		shadowOf(screen).receiveResult(i, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Picks the charge price at the position in the shown price list. */
	static void pickCharge(int pos) {
		// dialogWith waits until the price dialog is up before its list is read.
		ListView list = (ListView) dialogWith(R.id.charge_item_dialog_list).findViewById(R.id.charge_item_dialog_list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void chargeByBankFromTheDrawerShowsThePaidAmount() throws Exception {
		// Drawer row 6 leads to the account screen with the price dialog already open.
		UserAccountMain acc = signInFromDrawer(6);
		Dialog prices = dialogWith(R.id.charge_item_dialog_list);
		ListView list = prices.findViewById(R.id.charge_item_dialog_list);
		// Three prices are offered; position 1 is 20000 Toman, the amount checked afterwards.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("20000 Toman"));
		pickCharge(1);
		// Charge results come back under request code 13.
		bank(acc, 13, true);
		assertEquals(acc.getString(R.string.app_detail_done_payment), ShadowToast.getTextOfLatestToast());
		// The shown credit is awaited because the screen reloads it from the server after the
		// payment.
		assertTrue(until(() -> showsCredit(acc, 20000)));
		assertEquals(20000, credit());
	}

	@Test
	public void unpaidBankChargeSaysThePaymentFailed() throws Exception {
		// Drawer row 0 opens the account screen with no dialog; the charge starts from its
		// buy-credit row.
		UserAccountMain acc = signInFromDrawer(0);
		assertTrue(until(() -> showsCredit(acc, 0)));
		acc.findViewById(R.id.user_account_buy_credit_lin).performClick();
		pickCharge(0);
		// Without mark-paid the page returns an unpaid result, so the credit stays 0 on the server
		// and on screen.
		bank(acc, 13, false);
		assertEquals(acc.getString(R.string.app_detail_error_payment), ShadowToast.getTextOfLatestToast());
		assertEquals(0, credit());
		assertTrue(showsCredit(acc, 0));
	}

	/** Opens the gift card dialog from the dashboard, types the code and sends it; answers the toast. */
	static String sendGiftCode(Activity acc, String code) {
		acc.findViewById(R.id.user_account_gift_card_lin).performClick();
		// The gift card dialog reuses the request-new-app layout, so its field and send button
		// have those ids.
		Dialog d = dialogWith(R.id.request_new_app_dialog_app_name);
		((EditText) d.findViewById(R.id.request_new_app_dialog_app_name)).setText(code);
		// Clearing toasts lets the wait catch this send's toast even when its text equals the
		// previous one.
		ShadowToast.reset();
		d.findViewById(R.id.request_new_app_dialog_send_btn).performClick();
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registeredGiftCodeCreditsItsAmountOnce() throws Exception {
		UserAccountMain acc = signInFromDrawer(0);
		assertTrue(until(() -> showsCredit(acc, 0)));
		// The server is given code SPRING-5 worth 5000.
		stub("gift-code?code=SPRING-5&amount=5000");
		assertEquals("Amount 5000 Toman was added to your credit", sendGiftCode(acc, "SPRING-5"));
		// A valid code closes the dialog, and the new credit is shown without reopening the
		// screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(showsCredit(acc, 5000));
		// A second use of the same code is refused and the credit stays at 5000.
		assertEquals("This gift code is not valid.", sendGiftCode(acc, "SPRING-5"));
		assertEquals(5000, credit());
	}

	@Test
	public void giftCodeRefusesAnEmptyOrUnknownCode() throws Exception {
		UserAccountMain acc = signInFromDrawer(0);
		assertTrue(until(() -> showsCredit(acc, 0)));
		// An empty code is refused before anything is sent, with its own message.
		assertEquals(acc.getString(R.string.user_account_no_gift_code_entered_String), sendGiftCode(acc, ""));
		assertEquals("This gift code is not valid.", sendGiftCode(acc, "NO-SUCH"));
		// After a refusal the dialog stays open for another try.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, credit());
	}

	/** Signs in (drawer) and opens the paid app's page as a list cell does. */
	Activity openPaidApp() {
		signInFromDrawer(0);
		// The intent carries the same three extras a list cell sends.
		Intent i = new Intent(app, AppDetail.class).putExtra("appId", CHESS).putExtra("appTitle", "").putExtra("showCommentDialog", false);
		Activity page = Robolectric.buildActivity(AppDetail.class, i).setup().get();
		// The price text shows that the app's details have loaded.
		assertTrue(until(() -> texts(page.getWindow().getDecorView()).contains("5000 Toman")));
		return page;
	}

	/** Taps download and waits for the way-to-pay dialog; answers it after checking the credit it shows. */
	static Dialog choose(Activity page, long credit) {
		page.findViewById(R.id.app_detail_download_btn).performClick();
		// The way-to-pay dialog is recognised by its current-credit line.
		Dialog d = dialogWith(R.id.choose_way_for_buy_app_dialog_now_cradit);
		// E.g. a credit of 7000 must read "Your credit: 7000 Toman".
		assertEquals("Your credit: " + credit + " Toman", ((TextView) d.findViewById(R.id.choose_way_for_buy_app_dialog_now_cradit)).getText().toString());
		return d;
	}

	void startsTheDownload() {
		// The purchase must start the download service with the action the manifest declares.
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals("gig.downloadService.START_SERVICE", s.getAction());
		// The download row's page count holds its state, and 1 means queued.
		assertEquals(1, DownloadDao.getDownloadByAppId(app, CHESS, Long.parseLong(user)).getPageCount()); // queued
	}

	@Test
	public void buyingAPaidAppByCreditLowersTheCreditAndStartsItsDownload() throws Exception {
		// The user gets 7000 Toman before the page is opened.
		stub("give-credit?user_id=" + user + "&amount=7000");
		Activity page = openPaidApp();
		choose(page, 7000).findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin).performClick();
		String done = app.getString(R.string.app_detail_done_payment);
		assertTrue(until(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		// 7000 given minus the 5000 price leaves 2000.
		assertEquals(2000, credit());
		assertTrue(bought());
		// The purchase request may not have gone over plain HTTP.
		assertFalse(calledOverPlainHttp("app/purchase"));
		startsTheDownload();
	}

	@Test
	public void noCreditAndAnUnpaidBankPageLeaveTheAppUnbought() throws Exception {
		Activity page = openPaidApp();
		// With 0 credit the credit option shows the not-enough-credit toast and leaves the dialog
		// open for the bank option.
		Dialog d = choose(page, 0);
		d.findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin).performClick();
		String low = app.getString(R.string.buy_app_not_enaugh_credite);
		assertTrue(until(() -> low.equals(ShadowToast.getTextOfLatestToast())));
		d.findViewById(R.id.choose_way_for_buy_app_dialog_buy).performClick();
		// App purchases by bank come back under request code 14.
		bank(page, 14, false);
		assertEquals(app.getString(R.string.app_detail_error_payment), ShadowToast.getTextOfLatestToast());
		assertFalse(bought());
		// No service was started, so an unpaid page leaves nothing queued.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void alreadyBoughtAppDownloadsWithoutChargingAgain() throws Exception {
		stub("give-credit?user_id=" + user + "&amount=5000");
		Activity page = openPaidApp();
		// bought elsewhere (another device) after the page was shown
		AccountJobTest.post("app/purchase", "user_id", user, "login_token", "", "app_id", String.valueOf(CHESS), "type", "credit");
		ShadowToast.reset();
		// The dialog now shows 0, since the direct purchase spent the credit.
		choose(page, 0).findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin).performClick();
		// The app sees the app as already bought and starts the download without charging or
		// showing a toast.
		assertTrue(until(() -> shadowOf(app).peekNextStartedService() != null));
		startsTheDownload();
		// The credit stays at 0, so the second tap charged nothing.
		assertEquals(0, credit());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
