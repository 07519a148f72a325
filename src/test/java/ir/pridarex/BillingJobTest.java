/*
 * Tests act as a client app of the in-app billing service. They bind it through its BIND action
 * and send raw parcels to its binder in the v3 method order: 0 is isBillingSupported, 1
 * getSkuDetails, 2 getBuyIntent, 3 getPurchases and 4 consumePurchase. Purchases fire the returned
 * BUY_INTENT, open the purchase screen, sign in with a user created over HTTP, and pay by credit
 * or through the bank page. Results are fed back between activities by hand. The result intent and
 * getPurchases then show what the caller was told and what it owns.
 */
package ir.pridarex;

import static ir.pridarex.StoreTestSupport.bankCallback;
import static ir.pridarex.StoreTestSupport.stub;
import static ir.pridarex.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import ir.pridarex.buy.BuyInApp;
import ir.pridarex.buy.BuyProduct;
import ir.pridarex.ui.setting.LoginInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36 and 37: another app binds the billing service and buys through the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobTest {
	static final String PKG = "com.example.sudoku", USER = "player@mail.example", PASS = "secret12";
	Application app;
	/**
	 * The binder is returned by onBind in setUp and is shared by every call in a test.
	 */
	IBinder binder;

	@Before
	public void setUp() {
		StoreTestSupport.resetServer();
		StoreTestSupport.freshDatabase();
		app = RuntimeEnvironment.getApplication();
		// setPackage makes the bind intent explicit to the store. resolveService checks that the
		// manifest exposes the billing service for this action.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("ir.pridarex");
		assertEquals(InAppBillingService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		binder = Robolectric.buildService(InAppBillingService.class, bind).create().get().onBind(bind);
	}

	/** A client proxy's call: interface token, then the arguments in the v3 order; answers the reply parcel. */
	Parcel call(int code, Object... args) throws Exception {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		// The token must match the interface descriptor the service checks, or the transaction is
		// rejected.
		data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
		for (Object a : args) {
			// Integers go in as ints and Bundles as a non-null parcelable, with a 1 flag and then
			// the contents. Everything else goes in as a string, including a null argument, which
			// getPurchases takes as its continuation token.
			if (a instanceof Integer) {
				data.writeInt((Integer) a);
			} else if (a instanceof Bundle) {
				data.writeInt(1);
				((Bundle) a).writeToParcel(data, 0);
			} else {
				data.writeString((String) a);
			}
		}
		// transact answers false for a code the binder does not know, so an index outside the
		// method list fails this assert.
		assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0));
		// The reply is rewound before it is read. readException throws if the service wrote an
		// exception, so a successful return always starts at the method's own result.
		reply.setDataPosition(0);
		reply.readException();
		return reply;
	}

	Bundle bundle(int code, Object... args) throws Exception {
		Parcel reply = call(code, args);
		// A leading 0 marks a null Bundle, so the unsupported-version test can assert null.
		return reply.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(reply);
	}

	long signUp() throws Exception {
		// The sign-up form goes to the stub server, and the user_id it returns is later used to
		// give credit and to read credit back.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webservice/v2.0.1/user/signup").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("webservice_token=t&name=Ali&email=" + USER + "&mobile=&password=" + PASS).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getLong("user_id");
		}
	}

	/** Fires the BUY_INTENT the service hands out, as the client app would, and opens the screen it starts. */
	BuyProduct openPurchase(String sku) throws Exception {
		// The arguments are API version 3, the package, the sku, the "inapp" type and payload-1,
		// which later comes back as developerPayload in the purchase data.
		PendingIntent buy = bundle(2, 3, PKG, sku, "inapp", "payload-1").getParcelable("BUY_INTENT");
		buy.send();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The started intent is resolved through the package manager, so this checks that the
		// manifest maps the BUY_INTENT's action to the purchase screen.
		assertEquals(BuyProduct.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		return Robolectric.buildActivity(BuyProduct.class, started).setup().get();
	}

	/** Signs in through the screen's sign-in gate (request code 12) and waits for the way-to-pay dialog. */
	Dialog signInAndChoose(BuyProduct screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_or_sign_up_dialog_sign_in).performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(12, login.requestCode);
		LoginInterface li = Robolectric.buildActivity(LoginInterface.class, login.intent).setup().get();
		((EditText) li.findViewById(R.id.login_interface_user_name_title)).setText(USER);
		((EditText) li.findViewById(R.id.login_interface_password_text)).setText(PASS);
		li.findViewById(R.id.login_interface_login_btn).performClick();
		assertTrue(waitUntil(li::isFinishing, 20000));
		// Activities built separately do not pass results to each other, so the login result is
		// handed to the purchase screen by hand.
		shadowOf(screen).receiveResult(login.intent, shadowOf(li).getResultCode(), shadowOf(li).getResultIntent());
		return choice();
	}

	static Dialog choice() {
		// The latest dialog counts as the way-to-pay choice only once it is showing and has the
		// buy button.
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.choose_way_for_buy_app_dialog_buy) != null, 20000));
		return ShadowDialog.getLatestDialog();
	}

	/** Pays by credit in the dialog; answers the screen's result intent. */
	Intent payByCredit(BuyProduct screen, Dialog choice) {
		choice.findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin).performClick();
		assertTrue(waitUntil(screen::isFinishing, 20000));
		return shadowOf(screen).getResultIntent();
	}

	long user;

	/**
	 * The user id is kept in a field so tests can read the remaining credit afterwards.
	 */
	Intent buyWithCredit(String sku, long credit) throws Exception {
		user = signUp();
		stub("give-credit?user_id=" + user + "&amount=" + credit);
		BuyProduct screen = openPurchase(sku);
		Intent result = payByCredit(screen, signInAndChoose(screen));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return result;
	}

	@Test
	public void serviceAnswersThroughItsBinder() throws Exception {
		// API 3 is supported and answers 0 as a plain int, not as a Bundle.
		assertEquals(0, call(0, 3, PKG, "inapp").readInt());
		Bundle skus = new Bundle();
		// The unknown sku is left out, so three ids give two details, in request order.
		skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("hints10", "no-such", "premium")));
		Bundle details = bundle(1, 3, PKG, "inapp", skus);
		assertEquals(0, details.getInt("RESPONSE_CODE"));
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		assertEquals(2, list.size());
		assertEquals("hints10", new JSONObject(list.get(0)).getString("productId"));
		assertEquals("1000", new JSONObject(list.get(0)).getString("price"));
		assertEquals("Premium pack", new JSONObject(list.get(1)).getString("title"));
		Intent buy = shadowOf((PendingIntent) bundle(2, 3, PKG, "premium", "inapp", "p").getParcelable("BUY_INTENT")).getSavedIntent();
		assertEquals("ir.pridarex.buy.BuyProduct", buy.getAction());
		assertEquals("premium", buy.getStringExtra("productCode"));
		assertEquals(PKG, buy.getStringExtra("packageName"));
		// A second buy intent is handed out while the first is still unresolved.
		Intent second = shadowOf((PendingIntent) bundle(2, 3, PKG, "hints10", "inapp", "q").getParcelable("BUY_INTENT")).getSavedIntent(); // the first still held
		assertEquals("hints10", second.getStringExtra("productCode"));
		assertEquals("q", second.getStringExtra("developerPayload"));
	}

	@Test
	public void purchaseScreenBuysWithCreditGivenByTheTest() throws Exception {
		Intent result = buyWithCredit("hints10", 5000);
		assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
		JSONObject data = new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA"));
		assertEquals("hints10", data.getString("productId"));
		assertEquals("payload-1", data.getString("developerPayload"));
		assertTrue(result.getStringExtra("INAPP_DATA_SIGNATURE").length() > 0);
		// The 5000 credit minus the 1000 price of hints10 leaves 4000.
		assertEquals(4000, new JSONObject(stub("state?user_id=" + user)).getLong("credit"));
		// The null continuation token asks for the first page of owned items.
		Bundle owned = bundle(3, 3, PKG, "inapp", null);
		assertEquals(0, owned.getInt("RESPONSE_CODE"));
		assertEquals(Arrays.asList("hints10"), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
		assertEquals(data.toString(), owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
	}

	@Test
	public void unsupportedApiVersionAnswersSixAndNoDetails() throws Exception {
		// Version 2 answers 6, and getSkuDetails then answers a null Bundle.
		assertEquals(6, call(0, 2, PKG, "inapp").readInt());
		Bundle skus = new Bundle();
		skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("hints10")));
		assertNull(bundle(1, 2, PKG, "inapp", skus));
	}

	@Test
	public void noCreditAnswersSixAndBankAnswersUnpaid() throws Exception {
		long user = signUp();
		BuyProduct screen = openPurchase("premium");
		Dialog choice = signInAndChoose(screen);
		// No credit was given, so the dialog shows a balance of 0.
		assertTrue(((TextView) choice.findViewById(R.id.choose_way_for_buy_app_dialog_now_cradit)).getText().toString().contains(" 0 "));
		Intent result = payByCredit(screen, choice);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(6, result.getIntExtra("RESPONSE_CODE", -1));
		assertEquals(app.getString(R.string.in_app_billing_not_enaugh_credite), ShadowToast.getTextOfLatestToast()); // only its own toast
		assertEquals(0, new JSONObject(stub("state?user_id=" + user)).getLong("credit"));

		// the bank page of a new screen answers unpaid: the caller gets code 1 and owns nothing
		screen = openPurchase("premium");
		choice().findViewById(R.id.choose_way_for_buy_app_dialog_buy).performClick();
		BuyProduct s = screen;
		// The one-element array lets the lambda keep the entry it found. Entries started earlier
		// are read and dropped until request code 15 appears.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1]; // skips the BUY_INTENT sends queued before
		assertTrue(waitUntil(() -> {
			ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
			return r != null && (started[0] = r).requestCode == 15;
		}, 20000));
		ShadowActivity.IntentForResult bank = started[0];
		BuyInApp page = Robolectric.buildActivity(BuyInApp.class, bank.intent).setup().get();
		WebView web = page.findViewById(R.id.buy_creadit_webview);
		// bankCallback builds the bank's return URL from the page's ActionUrl and RefId. Passing
		// it to the WebViewClient plays the bank returning unpaid, which finishes the page.
		String cb = bankCallback(bank.intent.getStringExtra("ActionUrl"), bank.intent.getStringExtra("RefId"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cb);
		assertTrue(page.isFinishing());
		shadowOf(screen).receiveResult(bank.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(screen.isFinishing());
		// The unpaid bank result reaches the caller as code 1, and nothing is owned.
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
		assertEquals(0, bundle(3, 3, PKG, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
	}

	@Test
	public void buyingAgainAnswersAlreadyOwned() throws Exception {
		buyWithCredit("hints10", 5000);
		BuyProduct again = openPurchase("hints10");
		// The earlier sign-in still holds, so the choice dialog opens at once. Code 7 means
		// already owned, and the credit stays at 4000.
		Intent result = payByCredit(again, choice());
		assertEquals(7, result.getIntExtra("RESPONSE_CODE", -1));
		assertEquals(4000, new JSONObject(stub("state?user_id=" + user)).getLong("credit"));
	}

	@Test
	public void consumeOnceThenNotOwned() throws Exception {
		// The credit of 1000 equals the price exactly, so the purchase goes through. The first
		// consume answers 0, the second answers 8 because the item is no longer owned, and the
		// owned list is then empty.
		String token = new JSONObject(buyWithCredit("hints10", 1000).getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
		assertEquals(0, call(4, 3, PKG, token).readInt());
		assertEquals(8, call(4, 3, PKG, token).readInt());
		assertEquals(0, bundle(3, 3, PKG, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
	}
}
