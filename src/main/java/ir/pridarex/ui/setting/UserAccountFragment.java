/*
 * Shows the signed-in user's account dashboard and runs its account actions: redeeming a gift
 * code, editing the profile, changing the password and buying credit. Profile fields come from
 * UserAccountTable, and the balance comes from a TransactionsTask whose result is kept in memory
 * for later redisplays. Each server call is a task that takes this fragment as its listener and
 * the current tries value. When a callback gets a null answer and tries is below 4, it sends the
 * same request again. Buying credit takes two requests: a ChargesTask fetches the plans, which are
 * listed in a dialog, then a ChargeTask fetches payment data for the chosen plan, which starts the
 * Buy activity with request code 13. initViews must run before any other method, because all of
 * them use the views and activity it stores.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.buy.Buy;
import ir.pridarex.controller.ChargeItemAdapter;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.listener.ChangeProfileListener;
import ir.pridarex.listener.ChargeListener;
import ir.pridarex.listener.IntStringsListener;
import ir.pridarex.listener.ChargePlansListener;
import ir.pridarex.listener.TransactionsListener;
import ir.pridarex.listener.TwoStringLongListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.KeyValuePair;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.ChangePasswordTask;
import ir.pridarex.webservice.ChangeProfileTask;
import ir.pridarex.webservice.ChargeGiftTask;
import ir.pridarex.webservice.ChargeTask;
import ir.pridarex.webservice.ChargesTask;
import ir.pridarex.webservice.TransactionsTask;

import java.util.ArrayList;

/**
 * Implements all six task listener interfaces so the fragment itself can be handed to every task
 * as its listener or callback.
 */
public class UserAccountFragment extends Fragment implements
		TwoStringLongListener, TransactionsListener, ChargeListener,
		IntStringsListener, ChangeProfileListener, ChargePlansListener {
	/**
	 * Set by initViews from getActivity(). Every dialog, toast, resource lookup and task setup
	 * below reads it.
	 */
	Activity activity;
	LinearLayout dashboardMainLayout;
	TextView userNameTitle, userNameValue, telTitle, telValue, nameTitle,
			nameValue, mainCreditTitle, mainCreditValue;
	TextView buyCreditText, giftCardText, editAccountText, changePasswordText,
			exitAccountText;
	LinearLayout buyCreditLayout, giftCardLayout, editAccountLayout,
			changePasswordLayout, exitAccountLayout;

	ProgressBar progressBar;
	LinearLayout noNetworkLayout;
	TextView noNetworkText;
	ImageButton noNetworkButton;
	Dialog editProfileDialog;
	Dialog changePasswordDialog, giftCardDialog, chargeItemDialog;
	ProgressDialog progressDialog;
	/**
	 * Set to false while a profile or password request is in flight, and back to true when its
	 * callback runs or when the network check fails.
	 */
	boolean userInfoIdle = true, passwordIdle = true;
	String newPassword = "", giftCode = "";
	/**
	 * Null until the first onCreateView reads the "isChargeAccount" argument. After that it is
	 * non-null, so a later onCreateView on the same instance does not start the charge flow again.
	 */
	Boolean isChargeAccount = null;

	/**
	 * Filled only by a successful onTransactions; while it is non-null, loadUserInfo(false, ...)
	 * shows the dashboard from memory instead of calling the server.
	 */
	private ArrayList transactions = null;
	/**
	 * Balance text shown by showUserDashboard. onTransactions sets it from the server and
	 * onGiftCodeResult sets it after a redeemed code. "-0" is read as an error marker.
	 */
	private String creditAmount = "";
	/**
	 * Set by setCancelledFlag when the wait dialog is cancelled. While set, onChargePlans or
	 * onCharge drop their results.
	 */
	boolean chargeRequestCancelled = false, paymentCancelled = false;

	/**
	 * Passed to showWaitDialog to choose which cancel flag setCancelledFlag sets when the wait
	 * dialog is cancelled.
	 */
	final int chargeMode = 1, paymentMode = 2;

	private void bindRetryButton() {
		noNetworkButton.setOnClickListener(new NoNetworkRetryClickListener(this));
	}

	/**
	 * Finds every dashboard view in the inflated layout and gives all texts the app typeface and a
	 * size from Constants. It also tints the spinner, sizes the no-network area and attaches the
	 * click listeners. The listeners are bound only after the lookups, because they are attached
	 * to the views found here.
	 */
	private void initViews(View foundView) {
		activity = getActivity();
		dashboardMainLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_dashboard_main_lin);
		// user info
		userNameTitle = (TextView) foundView
				.findViewById(R.id.user_account_user_name_title);
		userNameValue = (TextView) foundView
				.findViewById(R.id.user_account_user_name_value);
		telTitle = (TextView) foundView
				.findViewById(R.id.user_account_tel_title);
		telValue = (TextView) foundView
				.findViewById(R.id.user_account_tel_value);
		nameTitle = (TextView) foundView
				.findViewById(R.id.user_account_name_title);
		nameValue = (TextView) foundView
				.findViewById(R.id.user_account_name_value);

		mainCreditTitle = (TextView) foundView
				.findViewById(R.id.user_account_main_credit_title);
		mainCreditValue = (TextView) foundView
				.findViewById(R.id.user_account_main_credit_value);

		// bottom buttons
		buyCreditText = (TextView) foundView
				.findViewById(R.id.user_account_buy_credit);
		giftCardText = (TextView) foundView
				.findViewById(R.id.user_account_gift_card);
		editAccountText = (TextView) foundView
				.findViewById(R.id.user_account_edit_account);
		changePasswordText = (TextView) foundView
				.findViewById(R.id.user_account_change_password);
		exitAccountText = (TextView) foundView
				.findViewById(R.id.user_account_exit_account);

		buyCreditLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_buy_credit_lin);
		giftCardLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_gift_card_lin);
		editAccountLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_edit_account_lin);
		changePasswordLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_change_password_lin);
		exitAccountLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_exit_account_lin);

		userNameTitle.setTypeface(GigUtils.getAppTypeface(activity));
		userNameTitle.setTextSize(Constants.tabTextSize);
		userNameValue.setTypeface(GigUtils.getAppTypeface(activity));
		userNameValue.setTextSize(Constants.tabTextSize);
		telTitle.setTypeface(GigUtils.getAppTypeface(activity));
		telTitle.setTextSize(Constants.tabTextSize);
		telValue.setTypeface(GigUtils.getAppTypeface(activity));
		telValue.setTextSize(Constants.tabTextSize);
		nameTitle.setTypeface(GigUtils.getAppTypeface(activity));
		nameTitle.setTextSize(Constants.tabTextSize);
		nameValue.setTypeface(GigUtils.getAppTypeface(activity));
		nameValue.setTextSize(Constants.tabTextSize);

		mainCreditTitle.setTypeface(GigUtils.getAppTypeface(activity));
		mainCreditTitle.setTextSize(Constants.tabTextSize);
		mainCreditValue.setTypeface(GigUtils.getAppTypeface(activity));
		mainCreditValue.setTextSize(Constants.tabTextSize);

		buyCreditText.setTypeface(GigUtils.getAppTypeface(activity));
		buyCreditText.setTextSize(Constants.tabTextSize);
		giftCardText.setTypeface(GigUtils.getAppTypeface(activity));
		giftCardText.setTextSize(Constants.tabTextSize);
		editAccountText.setTypeface(GigUtils.getAppTypeface(activity));
		editAccountText.setTextSize(Constants.tabTextSize);
		changePasswordText.setTypeface(GigUtils.getAppTypeface(activity));
		changePasswordText.setTextSize(Constants.tabTextSize);
		exitAccountText.setTypeface(GigUtils.getAppTypeface(activity));
		exitAccountText.setTextSize(Constants.tabTextSize);

		noNetworkLayout = (LinearLayout) foundView
				.findViewById(R.id.user_account_dashboard_no_network_linear);
		noNetworkText = (TextView) foundView
				.findViewById(R.id.user_account_dashboard_no_network_tv);
		noNetworkButton = (ImageButton) foundView
				.findViewById(R.id.user_account_dashboard_no_network_btn);
		progressBar = (ProgressBar) foundView
				.findViewById(R.id.user_account_dashboard_please_wait);
		// SRC_IN keeps the spinner drawable's shape and alpha but paints it in the tab title
		// color.
		progressBar
				.getIndeterminateDrawable()
				.setColorFilter(
						getResources().getColor(
								R.color.main_tab_title_background_color),
						PorterDuff.Mode.SRC_IN);
		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		ColorValue colors = GigUtils.getGridLayoutConfig(activity);
		// The no-network area's height comes from the grid layout config returned by GigUtils.
		GigUtils.setViewHeight(activity, noNetworkLayout, colors.getNoNetworkHeight(),
				false);

		bindExitAccountListener();
		bindBuyCreditListener();
		bindChangePasswordListener();
		bindGiftCardListener();
		bindEditAccountListener();

		bindRetryButton();
	}

	private void bindGiftCardListener() {
		giftCardLayout.setOnClickListener(new GiftCardClickListener(this));
	}

	/**
	 * Reuses the request_new_app_dialog layout with the gift card description as its text. The
	 * send listener receives the EditText itself, so it can read the code when clicked rather than
	 * now. The dialog is kept in giftCardDialog so onGiftCodeResult can dismiss it after a
	 * successful redemption.
	 */
	final void showGiftCardDialog() {
		giftCardDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		giftCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		giftCardDialog.setContentView(R.layout.request_new_app_dialog);
		// Keeps the soft keyboard closed when the dialog opens, until the user touches the field.
		giftCardDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Button ok = (Button) giftCardDialog
				.findViewById(R.id.request_new_app_dialog_send_btn);
		Button cancel = (Button) giftCardDialog
				.findViewById(R.id.request_new_app_dialog_cancel_btn);
		final EditText code = (EditText) giftCardDialog
				.findViewById(R.id.request_new_app_dialog_app_name);
		TextView title = (TextView) giftCardDialog
				.findViewById(R.id.request_new_app_dialog_desc);
		title.setText(activity.getString(R.string.user_account_gift_card_dialog_desc));
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);
		code.setTypeface(GigUtils.getAppTypeface(activity));
		code.setTextSize(Constants.gridTextSize);
		cancel.setTypeface(GigUtils.getAppTypeface(activity));
		cancel.setTextSize(Constants.gridTextSize);
		ok.setTypeface(GigUtils.getAppTypeface(activity));
		ok.setTextSize(Constants.gridTextSize);
		ok.setOnClickListener(new GiftCardSendListener(this, code));
		cancel.setOnClickListener(new GiftCardCancelListener(this));
		giftCardDialog.show();
	}

	private void bindEditAccountListener() {
		editAccountLayout.setOnClickListener(new EditAccountClickListener(this));
	}

	/**
	 * Makes the dashboard visible and then checks the balance text. "-0" swaps the dashboard for
	 * the error message in the no-network area. Any other non-null value is shown with the toman
	 * label, so "1500" becomes "1500  " followed by that label. A null value leaves the balance
	 * text as it was, with the dashboard still visible.
	 */
	private void showUserDashboard() {
		dashboardMainLayout.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);
		if (creditAmount != null) {
			if (creditAmount.equals("-0")) {
				noNetworkText.setText(activity.getResources().getString(
						R.string.error));
				noNetworkLayout.setVisibility(View.VISIBLE);
				dashboardMainLayout.setVisibility(View.INVISIBLE);
			} else {
				mainCreditValue.setText(creditAmount
						+ "  "
						+ activity
								.getString(R.string.user_account_report_toman));
			}
		}
	}

	private void bindChangePasswordListener() {
		changePasswordLayout.setOnClickListener(new ChangePasswordClickListener(this));
	}

	/**
	 * Clears the cancel flag first, or onChargePlans would drop the answer from a request after an
	 * earlier cancel.
	 */
	final void resetAndLoadCharges() {
		// The new request starts with tries 0.
		chargeRequestCancelled = false;
		loadChargeItems(0);
	}

	private void bindBuyCreditListener() {
		buyCreditLayout.setOnClickListener(new BuyCreditClickListener(this));
	}

	private void bindExitAccountListener() {
		exitAccountLayout.setOnClickListener(new ExitAccountClickListener(this));
	}

	/**
	 * Always refreshes the three profile fields from the local table first, then takes one of
	 * three paths. With a cached transactions list and fromNetwork false, it shows the dashboard
	 * at once. If downloads are allowed, it starts a TransactionsTask with the user id, token and
	 * tries, and shows the spinner. Otherwise it shows the No_Network message. The dashboard is
	 * hidden here and only becomes visible again through showUserDashboard. Passing fromNetwork
	 * true skips the cache, as onActivityResult does after a payment.
	 */
	void loadUserInfo(boolean fromNetwork, int tries) {

		dashboardMainLayout.setVisibility(View.INVISIBLE);
		RegionRecord record = UserAccountTable.loadAccount(activity);
		// user info
		userNameValue.setText(valueOrDefault(record.getEmail()));
		telValue.setText(valueOrDefault(record.getMobile()));
		// Unlike the other two fields, the name is shown as it is, without the no-data fallback.
		nameValue.setText(record.getName());

		if (transactions != null && !fromNetwork) {
			showUserDashboard();
		} else if (GigUtils.canDownloadOn(activity,
				DownloadMode.FOR_LOAD_LISTS)) {

			// Hides any earlier error so only the spinner is shown while the request runs.
			noNetworkLayout.setVisibility(View.INVISIBLE);
			TransactionsTask loadUserInfoTask = new TransactionsTask();
			loadUserInfoTask.configure(activity,
					GigUtils.getCurrentUserId(activity),
					GigUtils.getCurrentUserToken(activity), tries);
			loadUserInfoTask.listener = this;
			loadUserInfoTask.execute("");
			if (activity != null && progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			// The retry button inside this area is handled by the listener bound in
			// bindRetryButton.
			noNetworkText.setText(activity.getResources().getString(
					R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the no-data string for null or empty input, so an empty stored email shows that
	 * placeholder rather than a blank field. Any other value is returned unchanged.
	 */
	private String valueOrDefault(String value) {
		return value == null || value.length() == 0 ? activity.getResources()
				.getString(R.string.user_account_no_data) : value;
	}

	/**
	 * The record is written to the local table before loadUserInfo runs, because loadUserInfo
	 * rereads the profile fields from that table. fromNetwork false reuses the cached balance when
	 * one exists. editProfileDialog must hold the open edit dialog when this runs.
	 */
	private void onProfileSaved(RegionRecord record) {
		Toast.makeText(activity,
				activity.getResources().getString(R.string.done_favorite),
				Toast.LENGTH_SHORT).show();
		UserAccountTable.updateAccount(activity, record);
		loadUserInfo(false, 0);
		editProfileDialog.dismiss();
	}

	/**
	 * Shows the spinner and sends the code with the user id and token. The answer arrives in
	 * onGiftCodeRedeemed, which passes the same code and tries back for a retry.
	 */
	void redeemGiftCode(String code, int tries) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (activity != null && progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			// The task is only sent when getCurrentUserId does not return -1.
			if (activity != null
					&& GigUtils.getCurrentUserId(activity) != -1l) {
				ChargeGiftTask task = new ChargeGiftTask();
				task.configure(activity, GigUtils.getCurrentUserId(activity),
						GigUtils.getCurrentUserToken(activity), code, tries);
				task.callback = this;
				task.execute("");
			}
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.No_Network),
					Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the fragment manager attaches the returned view itself.
		View foundView = inflater.inflate(R.layout.user_account_dashboard,
				container, false);
		// initViews must run before loadUserInfo, which uses the views and activity it stores.
		initViews(foundView);
		loadUserInfo(false, 0);
		if (isChargeAccount == null) {
			// getArguments() must be non-null on the first call. A missing key counts as false.
			isChargeAccount = getArguments().getBoolean("isChargeAccount", false);
			if (isChargeAccount)
				resetAndLoadCharges();
		}

		return foundView;
	}

	@Override
	public void onProfileChanged(Boolean success, RegionRecord record, int tries) {
		// The spinner is hidden and userInfoIdle reset before branching, so every answer,
		// including one that triggers a retry, ends the in-flight state.
		progressBar.setVisibility(View.INVISIBLE);
		userInfoIdle = true;
		// success null means no answer, and the same name, email and mobile are resent while tries
		// is below 4. false is a refusal from the server and is not retried.
		if (success != null) {
			if (success) {
				onProfileSaved(record);
			} else {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (tries < 4) {
			submitEditProfile(record.getName(), record.getEmail(),
					record.getMobile(), tries);
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.error_and_retry),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The retry count tries is handed to the task and comes back in onProfileChanged.
	 */
	public void submitEditProfile(String name, String email, String cellNum,
			int tries) {
		// The answer arrives in onProfileChanged with the record the task built, and a retry
		// resends that record's fields.
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {

			userInfoIdle = false;
			if (activity != null && progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (activity != null
					&& GigUtils.getCurrentUserId(activity) != -1l) {
				ChangeProfileTask task = new ChangeProfileTask();
				// setup takes the name, the mobile number and then the email, an order that
				// differs from this method's parameters.
				task.setup(activity, GigUtils.getCurrentUserId(activity),
						GigUtils.getCurrentUserToken(activity), name, cellNum,
						email, tries);
				task.callback = this;
				task.execute("");
			}
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.No_Network),
					Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.INVISIBLE);
			userInfoIdle = true;
		}
	}

	/**
	 * Keeps one ProgressDialog. If it is already showing, neither the message nor the cancel
	 * listener changes, so the mode of the first call stays in effect. The cancel listener carries
	 * mode, so cancelling sets the flag for the request that opened the dialog. Exceptions while
	 * showing are printed and swallowed.
	 */
	private void showWaitDialog(int mode) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(activity);
		try {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(activity
						.getString(R.string.app_detail_Please_Wait));
				progressDialog.show();
				progressDialog.setOnCancelListener(new WaitDialogCancelListener(this, mode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the field after dismissing, so the next showWaitDialog builds a fresh dialog with a
	 * fresh cancel listener. If no dialog exists, the resulting exception is caught and printed.
	 */
	final void dismissProgressDialog() {
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onChargePlans and onCharge ignore their results while the matching flag is set. Unknown
	 * modes change nothing.
	 */
	void setCancelledFlag(int mode) {
		// chargeMode and paymentMode are final int fields with constant initializers, so they can
		// serve as case labels.
		switch (mode) {
		case chargeMode:
			chargeRequestCancelled = true;
			break;
		case paymentMode:
			paymentCancelled = true;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 13 is the request code used by startPaymentActivity. A
		// "result" extra of "0" reports a failed payment; any other value reloads the balance from
		// the server.
		if (requestCode == 13) {
			// Results other than RESULT_OK are ignored, with no toast.
			if (resultCode == Activity.RESULT_OK) {
				if (data.getStringExtra("result").equals("0"))// success or fail
				{
					Toast.makeText(activity,
							activity.getString(R.string.app_detail_error_payment),
							Toast.LENGTH_LONG).show();
				} else {
					// fromNetwork true bypasses the cached transactions, so the new balance is
					// fetched from the server.
					loadUserInfo(true, 0);
					Toast.makeText(activity,
							activity.getString(R.string.app_detail_done_payment),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The list is not shown here: showChargeItems shows it and stores it so startPaymentActivity
	 * can dismiss it. The item click listener receives the same list that the adapter shows, so a
	 * clicked position refers to the same plan. The activity parameter shadows the field of the
	 * same name.
	 */
	public Dialog createChargeItemDialog(final Activity activity,
			final ArrayList chargeItemsList) {
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.charge_item_dialog);

		Button cancel = (Button) dialog.findViewById(R.id.charge_item_dialog_cancel);
		TextView title = (TextView) dialog.findViewById(R.id.charge_item_dialog_title);

		ListView list = (ListView) dialog.findViewById(R.id.charge_item_dialog_list);
		list.setAdapter(new ChargeItemAdapter(activity, chargeItemsList));
		cancel.setTypeface(GigUtils.getAppTypeface(activity));
		cancel.setTextSize(Constants.gridTextSize);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);

		cancel.setOnClickListener(new ChargeItemCancelListener(this, dialog));
		list.setOnItemClickListener(new ChargeItemClickListener(this, chargeItemsList));
		return dialog;
	}

	public void showChargeItems(ArrayList chargeItems) {
		// Stored so startPaymentActivity can close the plan list before the payment screen opens.
		chargeItemDialog = createChargeItemDialog(activity, chargeItems);
		chargeItemDialog.show();
	}

	/**
	 * Opens the wait dialog in chargeMode, so cancelling it sets chargeRequestCancelled. The plans
	 * arrive in onChargePlans.
	 */
	public void loadChargeItems(int tries) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			showWaitDialog(chargeMode);
			ChargesTask chargesTask = new ChargesTask();
			chargesTask.configure(activity, tries);
			chargesTask.listener = this;
			chargesTask.execute("");
		} else {
			dismissProgressDialog();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.No_Network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server for the payment data of charge item id; the answer arrives in onCharge.
	 */
	public void loadChargeInfo(int id, int tries) {
		// paymentMode makes a cancel set paymentCancelled, which silences onCharge.
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			showWaitDialog(paymentMode);
			ChargeTask task = new ChargeTask();
			task.init(activity, GigUtils.getCurrentUserId(activity),
					GigUtils.getCurrentUserToken(activity), id, tries);
			task.callback = this;
			task.execute("");
		} else {
			dismissProgressDialog();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.No_Network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCharge(KeyValuePair keyValuePair, int id, boolean fake,
			int tries) {
		// A request cancelled in the wait dialog still calls back, and its result is dropped here.
		if (!paymentCancelled) {
			if (keyValuePair != null) {
				dismissProgressDialog();
				// fake marks an error answer from the server, shown as a toast and not retried.
				if (fake) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.error),
							Toast.LENGTH_SHORT).show();
				} else {
					startPaymentActivity(keyValuePair);
				}
			} else {
				if (tries < 4) {
					// On a retry the wait dialog is still open, so showWaitDialog leaves it as it
					// is and only a new task is sent.
					loadChargeInfo(id, tries);
				} else {
					dismissProgressDialog();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.error_and_retry),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Closes the plan list and the wait dialog, then opens Buy. The key becomes "ActionUrl" and
	 * the value becomes "RefId". Request code 13 matches the check in onActivityResult.
	 */
	public void startPaymentActivity(KeyValuePair keyValuePair) {
		// If no plan list dialog was created, the exception is printed and the payment still
		// starts.
		try {
			if (chargeItemDialog.isShowing()) {
				chargeItemDialog.dismiss();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		dismissProgressDialog();
		Intent paymentIntent = new Intent(activity, Buy.class);
		paymentIntent.putExtra("ActionUrl", keyValuePair.getKey());
		paymentIntent.putExtra("RefId", keyValuePair.getValue());
		activity.startActivityForResult(paymentIntent, 13);

	}

	@Override
	public void onChargePlans(final ArrayList chargeItemsList, boolean fake,
			int tries) {
		// Same rules as onCharge: nothing happens after a cancel, fake means an error answer, and
		// only a null list is retried.
		if (!chargeRequestCancelled) {
			if (chargeItemsList != null) {
				dismissProgressDialog();
				if (fake) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.error),
							Toast.LENGTH_SHORT).show();
				} else {
					showChargeItems(chargeItemsList);
				}

			} else {
				if (tries < 4) {
					loadChargeItems(tries);
				} else {
					dismissProgressDialog();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.error_and_retry),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds the edit dialog without showing it. The name field stays editable, with the stored
	 * name appended to its hint. Email and mobile are filled in and disabled when the stored value
	 * is non-empty, so only empty ones can be entered. For example, an empty stored mobile gives
	 * an editable field with a hint, while a stored mobile shows that number locked. The stored
	 * email and mobile must be non-null, because their lengths are read.
	 */
	public Dialog createEditProfileDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_profile_dialog);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Button ok = (Button) dialog.findViewById(R.id.edit_profile_dialog_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.edit_profile_dialog_cancel);
		TextView title = (TextView) dialog
				.findViewById(R.id.edit_profile_dialog_title);
		final EditText name = (EditText) dialog
				.findViewById(R.id.edit_profile_name);
		final EditText email = (EditText) dialog
				.findViewById(R.id.edit_profile_email);
		final EditText mobile = (EditText) dialog
				.findViewById(R.id.edit_profile_mobile);
		name.setInputType(InputType.TYPE_CLASS_TEXT);
		// Combining the email variation with the text class selects an email keyboard.
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mobile.setInputType(InputType.TYPE_CLASS_PHONE);

		name.setGravity(Gravity.CENTER);
		email.setGravity(Gravity.CENTER);
		mobile.setGravity(Gravity.CENTER);

		final RegionRecord record = UserAccountTable.loadAccount(activity);
		title.setText(activity
				.getString(R.string.user_account_edite_profile_title));

		name.setHint(activity.getString(R.string.user_account_edite_profile_name) + record.getName());

		if (record.getEmail().length() == 0)
			email.setHint(activity
					.getString(R.string.user_account_edite_profile_email));
		else {
			email.setText(record.getEmail());
			email.setEnabled(false);
		}

		if (record.getMobile().length() == 0)
			mobile.setHint(activity
					.getString(R.string.user_account_edite_profile_mobile));
		else {
			mobile.setText(record.getMobile());
			mobile.setEnabled(false);
		}

		ok.setTypeface(GigUtils.getAppTypeface(activity));
		ok.setTextSize(Constants.gridTextSize);
		cancel.setTypeface(GigUtils.getAppTypeface(activity));
		cancel.setTextSize(Constants.gridTextSize);
		name.setTypeface(GigUtils.getAppTypeface(activity));
		name.setTextSize(Constants.gridTextSize);
		email.setTypeface(GigUtils.getAppTypeface(activity));
		email.setTextSize(Constants.gridTextSize);
		mobile.setTypeface(GigUtils.getAppTypeface(activity));
		mobile.setTextSize(Constants.gridTextSize);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);

		// The confirm listener gets the three fields and the loaded record, so it reads the values
		// the user typed when clicked.
		ok.setOnClickListener(new EditProfileConfirmListener(this, name, record, email, mobile));
		cancel.setOnClickListener(new EditProfileCancelListener(this, dialog));

		return dialog;
	}

	@Override
	public void onChangePasswordResult(Integer result, String oldPassword, String newPassword, int tries) {
		// Hidden and reset first, so every answer ends the in-flight state, even when a retry
		// follows at once.
		progressBar.setVisibility(View.INVISIBLE);
		passwordIdle = true;
		// A non-null result is a server answer and goes to onPasswordChanged, which unboxes it in
		// a switch. That is why only non-null values may be passed on.
		if (result != null) {
			onPasswordChanged(result, newPassword);
		} else if (tries < 4) {
			changePassword(oldPassword, newPassword, tries);
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.error_and_retry),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Old and new passwords travel with the task and come back in onChangePasswordResult, which is
	 * how a retry can resend them.
	 */
	public void changePassword(String oldPassword, String newPassword, int tries) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			passwordIdle = false;
			if (activity != null && progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (activity != null
					&& GigUtils.getCurrentUserId(activity) != -1l) {
				ChangePasswordTask task = new ChangePasswordTask();
				task.init(activity, GigUtils.getCurrentUserId(activity),
						GigUtils.getCurrentUserToken(activity), oldPassword, newPassword,
						tries);
				task.callback = this;
				task.execute("");
			}
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.No_Network),
					Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.INVISIBLE);
			passwordIdle = true;
		}
	}

	public void onPasswordChanged(Integer result, String newPassword) {
		// -1 and -2 are the two error answers, a general error and a wrong old password. Any other
		// value counts as success.
		switch (result) {
		case -1:
			Toast.makeText(activity,
					activity.getString(R.string.change_password_error),
					Toast.LENGTH_LONG).show();
			break;
		case -2:
			Toast.makeText(activity,
					activity.getString(R.string.change_password_wrong_old_pass),
					Toast.LENGTH_LONG).show();
			break;
		default:
			// The local record keeps String.valueOf(newPassword.hashCode()) rather than the typed
			// text. For example, "abc" is stored as "96354".
			RegionRecord record = UserAccountTable.loadAccount(activity);
			record.setPassword(String.valueOf(newPassword.hashCode()));
			UserAccountTable.updateAccount(activity, record);
			Toast.makeText(activity,
					activity.getString(R.string.change_password_done),
					Toast.LENGTH_LONG).show();
			// Dismissed only on success, so after an error the user can correct the fields in the
			// open dialog. changePasswordDialog must hold that dialog here.
			changePasswordDialog.dismiss();
			break;
		}
	}

	/**
	 * Builds the change-password dialog without showing it. The confirm listener receives all
	 * three fields and the activity, so it can read old, new and repeated passwords at click time.
	 */
	public Dialog createChangePasswordDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_password_dialog);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Button ok = (Button) dialog.findViewById(R.id.change_password_dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.change_password_dialog_cancel);
		TextView title = (TextView) dialog.findViewById(R.id.change_password_dialog_title);
		final EditText oldPass = (EditText) dialog.findViewById(R.id.change_password_old);
		final EditText newPass = (EditText) dialog.findViewById(R.id.change_password_new);
		final EditText rePass = (EditText) dialog.findViewById(R.id.change_password_renew);

		ok.setTypeface(GigUtils.getAppTypeface(activity));
		ok.setTextSize(Constants.gridTextSize);
		cancel.setTypeface(GigUtils.getAppTypeface(activity));
		cancel.setTextSize(Constants.gridTextSize);
		oldPass.setTypeface(GigUtils.getAppTypeface(activity));
		oldPass.setTextSize(Constants.gridTextSize);
		newPass.setTypeface(GigUtils.getAppTypeface(activity));
		newPass.setTextSize(Constants.gridTextSize);
		rePass.setTypeface(GigUtils.getAppTypeface(activity));
		rePass.setTextSize(Constants.gridTextSize);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);

		ok.setOnClickListener(new ChangePasswordConfirmListener(this, oldPass, newPass, activity, rePass));
		cancel.setOnClickListener(new ChangePasswordCancelListener(this, dialog));

		return dialog;
	}

	/**
	 * creditText is the balance text that showUserDashboard displays, including the "-0" error
	 * marker.
	 */
	@Override
	public void onTransactions(ArrayList list, String creditText, int tries) {
		progressBar.setVisibility(View.INVISIBLE);
		// A non-null list is a server answer. It is cached together with the credit text, so later
		// loadUserInfo(false, ...) calls show the dashboard without a request.
		if (list != null) {
			transactions = list;
			creditAmount = creditText;
			showUserDashboard();
		} else {
			if (tries < 4) {
				// If an earlier load already filled transactions, this retry passes fromNetwork
				// false and so shows the cached dashboard instead of sending a new request.
				loadUserInfo(false, tries);
			} else {
				// After the retries run out, the message replaces the dashboard in the no-network
				// area, whose button calls the retry listener.
				noNetworkText.setText(activity.getResources().getString(
						R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				dashboardMainLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onGiftCodeRedeemed(String result, String code, long price,
			long credit, int tries) {
		// Hidden before branching, even though a retry shows it again in redeemGiftCode.
		progressBar.setVisibility(View.INVISIBLE);
		// A null result means no answer, and the same code is sent again while tries is below 4.
		if (result != null) {
			onGiftCodeResult(result, price, credit);
		} else {
			if (tries < 4) {
				redeemGiftCode(code, tries);
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.error_and_retry),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * A title of "1" means the code was accepted: price is the amount credited and credit becomes
	 * the new balance. Example: price 5000 and credit 20000 show a toast with 5000, and the
	 * dashboard shows 20000 toman. Any other title is a server message and is shown as it is.
	 */
	public void onGiftCodeResult(String title, long price, long credit) {
		// The gift dialog is dismissed only on acceptance. After a server message it stays open so
		// the code can be edited.
		if (title.equals("1")) {
			String msg = activity
					.getString(R.string.user_account_gift_code_mablagh)
					+ " "
					+ price
					+ " "
					+ activity
							.getString(R.string.user_account_gift_code_variz_shod);
			// show big toast
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			mainCreditValue.setText(String.valueOf(credit)
					+ "  "
					+ activity.getString(R.string.user_account_report_toman));
			// Updating creditAmount means a later cached redisplay through showUserDashboard shows
			// the new balance, not the one from onTransactions.
			creditAmount = String.valueOf(credit);
			giftCardDialog.dismiss();
		} else {
			// show big toast
			Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
		}

	}

}
