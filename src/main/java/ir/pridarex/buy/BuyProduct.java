/*
 * Runs a product purchase for the app that started it and always ends by handing a result intent
 * back through finishPurchase, which calls setResult and finish. The flow starts with the intent
 * extras, checks login, then sends a series of network tasks. Each task has this activity as its
 * listener, so each result comes back through one of the on... callbacks, and that callback picks
 * the next dialog or request. Each callback retries its own request while the reported retryCount
 * is below 4. The progress dialog and the dialog fields are shared state that the show and hide
 * helpers create and clear.
 */
package ir.pridarex.buy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;
import ir.pridarex.listener.BillingListener;
import ir.pridarex.listener.CategoryListener;
import ir.pridarex.listener.JsonIntsListener;
import ir.pridarex.listener.JsonLongListener;
import ir.pridarex.listener.JsonStringListener;
import ir.pridarex.listener.CreditListener;
import ir.pridarex.model.KeyValuePair;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.BankPurchaseTask;
import ir.pridarex.webservice.CreditPurchaseTask;
import ir.pridarex.webservice.CreditTask;
import ir.pridarex.webservice.InAppCheckTask;
import ir.pridarex.webservice.PurchaseCheckTask;
import ir.pridarex.webservice.SkuDetailsTask;

import org.json.JSONObject;

public class BuyProduct extends Activity implements JsonStringListener, CategoryListener, JsonLongListener ,CreditListener,
			JsonIntsListener,BillingListener{
	
	/**
	 * Set to this in onCreate before any other step, because every helper uses it for strings,
	 * toasts, setResult and finish.
	 */
	Activity activity;
	
	/**
	 * Created lazily and set back to null when hidden, so the next showProgress builds a new one.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * The hide helpers set these to null after dismissing them; the key and click listeners reach
	 * loginDialog and skuDialog directly through these fields.
	 */
	Dialog loginDialog,choiceDialog,skuDialog,messageDialog;
	
	/**
	 * Read from the extras "packageName", "productCode", "type" and "developerPayload" in
	 * onCreate, then passed unchanged to the SKU, bank and credit tasks.
	 */
	String packageName,productId,purchaseType,developerPayload;
	
	/**
	 * Shows one shared "please wait" dialog; a call while it is already showing does nothing more,
	 * so requests made one after another never stack dialogs.
	 */
	private void showProgress() {
    	
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
		
		try {
		
			if (!progressDialog.isShowing()) {
				
				progressDialog.setMessage(activity.getString(R.string.app_detail_Please_Wait));
				progressDialog.show();					
			}
		} 
		catch (Exception ex) {				
			ex.printStackTrace();
		}
		
		// Set after show, and even if show threw, so the user cannot dismiss the wait with back
		// while a request is running.
		progressDialog.setCancelable(false);
	}
	
	private void hideProgress() {
    	
		try {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Starts the in-app check for productId. onJsonInts retries through this method, so the
	 * retryCount it gets back is passed in again here. When offline it only shows a toast and
	 * leaves the activity open.
	 */
	final void fetchProductDetails(int retryCount) {
		
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			
			showProgress();
			
			InAppCheckTask task = new InAppCheckTask(activity,productId,GigUtils.getCurrentUserId(activity),
					 GigUtils.getCurrentUserToken(activity),retryCount);
			
			// The listener must be set before execute, or the result has nowhere to go.
			task.listener = this;
			task.execute("");
		} 
		else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			hideProgress();
		}
	}
	
	/**
	 * Builds the confirmation dialog for an SKU. The text reads desc1, then the title, then desc2,
	 * a space, the price, a space and desc3. Yes restarts the check from fetchProductDetails(0),
	 * and No finishes with code 1. The activity parameter hides the field of the same name, but
	 * the listeners get this.
	 */
	public Dialog createSkuDialog(final Activity activity,com.android.vending.billing.SkuDetails skuDetails) {
		
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_sku_details_dialog);
		
		Button yes = 			(Button)dialog.findViewById(R.id.show_sku_details_dialog_yes);
		Button no = 			(Button)dialog.findViewById(R.id.show_sku_details_dialog_no);
		TextView title = 		(TextView)dialog.findViewById(R.id.show_sku_details_dialog_title);
		TextView desc = 		(TextView)dialog.findViewById(R.id.show_sku_details_dialog_desc);
		
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);
		no.setTypeface(GigUtils.getAppTypeface(activity));
		no.setTextSize(Constants.gridTextSize);
		yes.setTypeface(GigUtils.getAppTypeface(activity));
		yes.setTextSize(Constants.gridTextSize);
		desc.setTypeface(GigUtils.getAppTypeface(activity));
		desc.setTextSize(Constants.gridTextSize);
		
		desc.setText(activity.getString(R.string.show_sku_details_desc1)+skuDetails.getTitle()+
				activity.getString(R.string.show_sku_details_desc2)+" "+skuDetails.getPrice()
				+" "+activity.getString(R.string.show_sku_details_desc3));
		
		yes.setOnClickListener(new RetryClickListener(this));
		
		no.setOnClickListener(new DismissDialogClickListener(this, dialog));
		
		return dialog;
	}
	
	private void hideSkuDialog() {
		
		try {
			if ((skuDialog != null) && (skuDialog.isShowing())) {
				skuDialog.dismiss();
				skuDialog = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Three outcomes: if forbidden, finish with code 5 straight away. If details arrived, swap the
	 * wait dialog for the SKU dialog. If not, retry checkOrder while retryCount is below 4, else
	 * show a toast and finish with code 6.
	 */
	@Override
	public void onBilling(com.android.vending.billing.SkuDetails resultObject, boolean isForbiden, int retryCount) {
		
        if (isForbiden) 
        	finishPurchase(false, 5, null, null);
        else if (resultObject != null) {
        	hideProgress();
        	showSkuDialog(resultObject);
        } 
        else {
        	if (retryCount < 4)
        		checkOrder(retryCount);
        	else {
            	hideProgress();
            	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry)
            			, Toast.LENGTH_SHORT).show();
            	finishPurchase(false, 6, null, null);
            }
        }
	}
	
	/**
	 * The key listener is attached after show, so back on this dialog cancels the whole purchase
	 * instead of only closing the dialog.
	 */
	public void showSkuDialog(com.android.vending.billing.SkuDetails skuDetails) {
		
		skuDialog = createSkuDialog(activity,skuDetails);
		skuDialog.show();
		skuDialog.setOnKeyListener(new SkuDialogKeyListener(this));
	}
	
	/**
	 * Asks for the user's credit; onCredit uses the answer to build the choice dialog.
	 */
	private void fetchPaymentStatus(int retryCount) {
		
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
		
			showProgress();
			
			CreditTask task = new CreditTask();
			task.configure(activity, GigUtils.getCurrentUserId(activity), 
					GigUtils.getCurrentUserToken(activity),
					retryCount);
			task.listener = this;
			task.execute("");
		} 
		else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			hideProgress();
		}
	}
	
	/**
	 * Any non-null credit shows the choice dialog, with an extra error toast when isError is set.
	 * Once retries run out, it still shows the dialog with credit 0 and isError true, so the
	 * balance line shows the error text rather than "0".
	 */
	@Override
	public void onCredit(Long credit, boolean isError, int retryCount) {
		
        if (credit != null) {
        	hideProgress();
        	if (isError)
        		Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        	showChoiceDialog(credit.longValue(), isError);
        } 
        else if (retryCount < 4)
        	fetchPaymentStatus(retryCount);
        else {
        	hideProgress();
        	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
        	showChoiceDialog(0L, true);
        }
	}
	
	/**
	 * Builds the payment-method dialog. The credit row starts checkPurchaseState(0), buy starts
	 * consumePurchase(0), USSD only shows a toast, and cancel finishes with code 1.
	 */
	public Dialog createChoiceDialog(final Activity activity,final long credit,boolean isError) {
		
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_way_for_buy_app_dialog);
		
		Button cancel = 			(Button)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cancel);
		TextView title = 			(TextView)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_title);
		TextView cradit = 			(TextView)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cradit);
		TextView nowcradit = 		(TextView)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_now_cradit);
		LinearLayout	cradit_lin = 		(LinearLayout)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin);
		TextView buy = 				(TextView)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_buy);
		TextView USSD = 			(TextView)dialog.findViewById(R.id.choose_way_for_buy_app_dialog_ussd);
		
		cancel.setTypeface(GigUtils.getAppTypeface(activity));
		cancel.setTextSize(Constants.gridTextSize);
		cradit.setTypeface(GigUtils.getAppTypeface(activity));
		cradit.setTextSize(Constants.gridTextSize);
		nowcradit.setTypeface(GigUtils.getAppTypeface(activity));
		nowcradit.setTextSize(Constants.badgeTextSize);
		
		// With no error the line reads the label, then the number, then the currency string; for
		// example a credit of 5000 becomes "<label> 5000 <price_toman>".
		if (isError)
			nowcradit.setText(activity.getString(R.string.choose_way_for_buy_app_now_cradit)+" "+
				activity.getString(R.string.choose_way_for_buy_app_now_cradit_error));
		else
			nowcradit.setText(activity.getString(R.string.choose_way_for_buy_app_now_cradit)+" "+credit+" "+
					activity.getString(R.string.price_toman));
		
		buy.setTypeface(GigUtils.getAppTypeface(activity));
		buy.setTextSize(Constants.gridTextSize);
		USSD.setTypeface(GigUtils.getAppTypeface(activity));
		USSD.setTextSize(Constants.gridTextSize);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);
		
		cradit_lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				checkPurchaseState(0);
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				consumePurchase(0);
			}
		});
		
		USSD.setOnClickListener(new UssdClickListener(this, activity));
		
		cancel.setOnClickListener(new CancelDialogClickListener(this, dialog));
		
		return dialog;
	}
	
	/**
	 * Logged-in users go straight to fetchProductDetails(0). Otherwise the sign-in dialog is shown
	 * with 12, the request code that onActivityResult answers by calling this method again once
	 * the user is logged in.
	 */
	public void startPurchase() {
		
		if (GigUtils.isUserLoggedIn(activity))
			fetchProductDetails(0);
		else {
			loginDialog = GigUtils.createSignInDialog(activity, 12,-1);
			loginDialog.show();
			loginDialog.setOnKeyListener(new ProductBackKeyListener(this));
		}
		
	}
	
	/**
	 * Bank path. BankPurchaseTask sends the stored product fields, and onCategory retries through
	 * here. Offline or on an exception the activity stays open with only a toast.
	 */
	public void consumePurchase(int retryCount) {
		
        try {
        	
        	if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {	
            	
            	showProgress();
            	
            	BankPurchaseTask task = new BankPurchaseTask();
            	task.configure(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
            			packageName,productId,purchaseType,developerPayload,retryCount);
            	task.listener = this;
            	task.execute("");
            }
        	else {
            	hideProgress();
            	Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
			hideProgress();
			
			if (activity != null)
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Back dismisses only this dialog and leaves the activity open with no dialog. Because onKey
	 * returns true for every key, all other keys are swallowed too.
	 */
	public void showChoiceDialog(long credit,boolean isError) {
		
		choiceDialog = createChoiceDialog(activity,credit,isError);
		choiceDialog.show();
		choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keycode, KeyEvent event) {
				if (keycode == KeyEvent.KEYCODE_BACK)
					choiceDialog.dismiss();
				return true;
			}
		});
	}
	
	/**
	 * Requests the SKU details for onBilling. Unlike the other request methods, being offline here
	 * ends the purchase with code 6.
	 */
	private void checkOrder(int retryCount) {
		
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			
			showProgress();
			
			SkuDetailsTask task = new SkuDetailsTask(activity,packageName,purchaseType,productId,retryCount);
			
			task.listener = this;
			task.execute("");
		} 
		else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			hideProgress();
			finishPurchase(false, 6, null, null);
		}
	}
	
	/**
	 * The single exit of the activity: RESPONSE_CODE always carries msgKey. On success
	 * purchaseData must not be null, because toString is called on it, and the result is
	 * RESULT_OK. On failure both data extras become empty strings and the result is
	 * RESULT_CANCELED, whatever data was passed in.
	 */
	public void finishPurchase(boolean success,int msgKey, JSONObject purchaseData,String signature) {	
		
		Intent intent = new Intent();
		intent.putExtra("RESPONSE_CODE", msgKey);
		
		if (success) {
			intent.putExtra("INAPP_PURCHASE_DATA", purchaseData.toString());
			intent.putExtra("INAPP_DATA_SIGNATURE", signature);
			activity.setResult(Activity.RESULT_OK, intent);
		} 
		else {
			intent.putExtra("INAPP_PURCHASE_DATA", "");
			intent.putExtra("INAPP_DATA_SIGNATURE", "");
			activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		
		activity.finish();
	}
	
	/**
	 * Verification of an order id: purchase data means success with code 0. Otherwise it retries
	 * finishWithOrderId with the same orderId, and after four tries it finishes with code 6.
	 */
	@Override
	public void onJsonLong(JSONObject purchaseData, String signature, long orderId, int retryCount) {
		
        if (purchaseData != null) {
        	
        	hideProgress();
        	finishPurchase(true, 0, purchaseData, signature);
        } 
        else if (retryCount < 4)
        	finishWithOrderId(orderId,retryCount);
        else {
        	hideProgress();
        	finishPurchase(false, 6, null, null);
        }
	}
	
	/**
	 * Credit path. It sends the same product fields as consumePurchase, but the answer goes to
	 * onJsonResult.
	 */
	public void checkPurchaseState(int retryCount) {
		
        try {
        	
        	if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
        		
            	showProgress();
            	
            	CreditPurchaseTask task = new CreditPurchaseTask();
            	task.configure(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
            			packageName,productId,purchaseType,developerPayload,retryCount);
            	task.listener = this;
            	task.execute("");
            }
        	else {
        		hideProgress();
            	Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
			hideProgress();
			
			if (activity != null)
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Result of the in-app check. If data arrived and orderStatus is 1, the purchase is returned
	 * after a deadline message. Any other status goes on to the credit lookup and the choice
	 * dialog. With no data it retries fetchProductDetails, and after four tries it only shows a
	 * toast, so the activity stays open.
	 */
	@Override
	public void onJsonInts(JSONObject purchaseData, String signature, int deadline, int orderStatus, int retryCount) {
		
        if (purchaseData != null) {
        	hideProgress();
        	hideSkuDialog();
        	if (orderStatus == 1)
        		showMessageDialog(purchaseData,signature,deadline);
        	else
        		fetchPaymentStatus(0);
        } 
        else if (retryCount < 4)
        	fetchProductDetails(retryCount);
        else {
        	hideProgress();
        	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * The text is desc1, then the deadline, then desc2; for example a deadline of 3 puts "3"
	 * between the two strings. OK returns the purchase as a success with code 0.
	 */
	public Dialog createMessageDialog(final JSONObject purchaseData,final String signature,int deadline) {
		
		final Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_message_for_by_with_deadline_test_dialog);
		
		Button ok = 			(Button)dialog.findViewById(R.id.show_message_for_by_with_deadline_test_dialog_ok);
		TextView title = 		(TextView)dialog.findViewById(R.id.show_message_for_by_with_deadline_test_dialog_title);
		TextView desc = 		(TextView)dialog.findViewById(R.id.show_message_for_by_with_deadline_test_dialog_desc);
		
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.gridTextSize);
		ok.setTypeface(GigUtils.getAppTypeface(activity));
		ok.setTextSize(Constants.gridTextSize);
		desc.setTypeface(GigUtils.getAppTypeface(activity));
		desc.setTextSize(Constants.gridTextSize);
		
		desc.setText(activity.getString(R.string.message_for_deadline_details_desc1)+String.valueOf(deadline)+
				activity.getString(R.string.message_for_deadline_details_desc2));
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				finishPurchase(true, 0, purchaseData, signature);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Back on this dialog also completes the purchase successfully, so OK and back both give the
	 * caller the purchase data.
	 */
	public void showMessageDialog(final JSONObject purchaseData,final String signature,int deadline) {
		
		messageDialog = createMessageDialog(purchaseData, signature, deadline);
		messageDialog.show();
		messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keycode, KeyEvent event) {
				if (keycode == KeyEvent.KEYCODE_BACK) {
					finishPurchase(true, 0, purchaseData, signature);
					messageDialog.dismiss();
		        }
				return true;
			}
		});
	}
	
	private void hideChoiceDialog() {
		
		try {
			if ((choiceDialog != null) && (choiceDialog.isShowing())) {
				choiceDialog.dismiss();
				choiceDialog = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Result of the credit purchase. The resultKey mapping is: 1 means success with code 0, -6
	 * means code 7, -7 means a not-enough-credit toast and then code 6, and any other value means
	 * code 6. paramObject is passed along on the failure branches, but finishPurchase writes empty
	 * strings for them. With no data it retries checkPurchaseState.
	 */
	@Override
	public void onJsonResult(JSONObject paramObject, String evidence, int resultKey, int retryCount) {
        if (paramObject != null) {
        	hideProgress();
        	hideChoiceDialog();
            switch (resultKey) {
                case 1:
                    finishPurchase(true, 0, paramObject, evidence);
                    break;
                case -6:
                	finishPurchase(false, 7, null, null);
                    break;
                case -7:
                	Toast.makeText(activity, activity.getResources().getString(R.string.in_app_billing_not_enaugh_credite), Toast.LENGTH_SHORT).show();
                	finishPurchase(false, 6, paramObject, evidence);
                	break;
                default:
                	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
                	finishPurchase(false, 6, paramObject, evidence);
                    break;
            }
        } 
        else if (retryCount < 4)
        	checkPurchaseState(retryCount);
        else {
        	hideProgress();
        	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Only a task that was started returns early. Being offline or an exception falls through to
	 * the final finishPurchase(false, 6), so this method either waits for onJsonLong or ends the
	 * activity.
	 */
	public void finishWithOrderId(long orderId,int retryCount) {
		
        try {
        	
        	if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
        		
        		showProgress();
        		
        		PurchaseCheckTask task = new PurchaseCheckTask(activity, orderId, retryCount);
        		task.listener = this;
        		task.execute("");
        		return;
        	}
        	else {
        		hideProgress();
            	Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
			hideProgress();
			
			if (activity != null)
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
        
        finishPurchase(false, 6, null, null);
        
	}
	
	/**
	 * Opens BuyInApp with the pair's key as "ActionUrl" and its value as "RefId", using request
	 * code 15, which onActivityResult sends to handleActivityResult. If the launch fails, it
	 * finishes with code 6.
	 */
	public void launchInAppPayment(KeyValuePair keyValuePair) {
		
        try {
        	
        	Intent launch = new Intent(activity, BuyInApp.class);
			launch.putExtra("ActionUrl", keyValuePair.getKey());
			launch.putExtra("RefId", keyValuePair.getValue());
			activity.startActivityForResult(launch, 15);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			if (activity != null)
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			
			finishPurchase(false, 6, null, null);
		}	        
	}
	
	/**
	 * Result of the bank purchase. Code 1 opens the payment page with the returned pair. -1
	 * finishes with code 6, -2 and -3 with code 4, -6 with code 7, and any other value with code
	 * 6. A null category retries consumePurchase.
	 */
	@Override
	public void onCategory(Integer resultCategory, KeyValuePair keyVlaue, int retryCount) {
		
        try {
        	if (resultCategory != null) {
        		hideProgress();
        		hideChoiceDialog();
            	switch (resultCategory) {
            	
            	case 1:
            		launchInAppPayment(keyVlaue);
            		break;
            	case -1:
            		finishPurchase(false, 6, null, null);
			    	break;
            	case -2:
            		finishPurchase(false, 4, null, null);
			    	break;
            	case -3:
            		finishPurchase(false, 4, null, null);
			    	break;
            	case -6:
            		finishPurchase(false, 7, null, null);
			    	break;
			    default:
			    	finishPurchase(false, 6, null, null);
			    	break;			
			    }
        	} 
            else {
            	if (retryCount < 4)
            		consumePurchase(retryCount);
            	else {
                	hideProgress();
                	Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry)
                			, Toast.LENGTH_SHORT).show();
                }
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
			hideProgress();
			Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Missing extras or any exception while reading them finish at once with code 5, so the caller
	 * always gets a result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buy_product);
		activity = this;
		
		Bundle extras = getIntent().getExtras();
		
            try{if (extras != null) {
            	packageName = extras.getString("packageName");
            	productId = extras.getString("productCode");
            	purchaseType = extras.getString("type");
            	developerPayload = extras.getString("developerPayload");
            	
            	startPurchase();
            }
            else
            	finishPurchase(false, 5, null, null);
            }catch (Exception e) {
            	e.printStackTrace();
				finishPurchase(false, 5, null, null);
			}
	}
	
	/**
	 * Back on the activity itself always cancels with code 1.
	 */
	@Override
	public void onBackPressed() {
		
		finishPurchase(false, 1, null, null);
	}
	
	/**
	 * Request 12 comes back from sign-in: it restarts only if the user is now logged in, and
	 * otherwise leaves the activity open. Request 15 is the payment page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		
		switch (requestCode){
		
			case 12:
				
				if (GigUtils.isUserLoggedIn(activity)) 
					startPurchase();
				break;
				
			case 15:
				
					handleActivityResult(responseCode, data);
			break;	
		
		}
	}
	
	
	 /**
	  * A non-OK result finishes with code 6. Otherwise "response" (default -2) decides: 1 verifies
	  * the returned "orderId" (default -1), -1 finishes with code 1, and anything else with code
	  * 6.
	  */
	 private void handleActivityResult(int responseCode, Intent data) {
		
		if (responseCode != Activity.RESULT_OK) 
			finishPurchase(false, 6, null, null);
		else {
			int response = data.getIntExtra("response", -2);
			
			if (response == 1) {
				long orderId = data.getLongExtra("orderId", -1);
				finishWithOrderId(orderId,0);
			}
			else if (response == -1)
				finishPurchase(false, 1, null, null);
			else
				finishPurchase(false, 6, null, null);
		}
	}
	
	@Override
	protected void onStart() {
		// Reports this activity's start and stop to the EasyTracker analytics instance.
		EasyTracker.getInstance(this).activityStart(this);
	 	super.onStart(); 
	}
	 
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
	 	super.onStop();
	}
}
