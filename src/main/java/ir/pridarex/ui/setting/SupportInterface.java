/*
 * Runs the support screen. initViews styles the texts, tints the spinner and sizes the header and
 * no-network areas from GigUtils.getGridLayoutConfig, and the send button gets its own listener.
 * showSendDialog hands its radio group and complaint text to SupportInterfaceSubmitListener.
 * sendRequest starts a ContactTask whose result comes back through onContactSent, which either
 * shows a toast or calls sendRequest again. Returning with request code 9 reopens the dialog once
 * the user is logged in.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.listener.ContactListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.ContactTask;

/**
 * Support screen: sends a contact message through ContactTask and gets the outcome back through
 * onContactSent.
 */
public class SupportInterface extends Activity implements ContactListener {
	TextView title;
	ImageButton backButton;
	RelativeLayout header;
	ScrollView mainScroll;
	ProgressBar progressBar;
	TextView description,noNetworkText;
	LinearLayout noNetworkLayout;
	Button sendButton;
	Activity activity;
	Dialog dialog,sendTamasDialog;
	ImageButton noNetworkButton;
	/**
	 * sendRequest passes these three strings to ContactTask as they stand. Nothing in this class
	 * assigns them, so they must be set before a request is sent.
	 */
	String messageText,dialogMessage,requestType;
	
	private void initViews() {
		activity=SupportInterface.this;
		
		backButton = (ImageButton) findViewById(R.id.support_interface_back);
		title = (TextView) findViewById(R.id.support_interface_title);
		header = (RelativeLayout) findViewById(R.id.support_interface_header_relative);
		mainScroll = (ScrollView) findViewById(R.id.support_interface_main_scroll);
		description=(TextView) findViewById(R.id.support_interface_desc);
		sendButton=(Button) findViewById(R.id.support_interface_send_btn);

		progressBar=(ProgressBar) findViewById(R.id.support_interface_please_wait);
		// SRC_IN tints the indeterminate spinner's drawable in the main tab title color while
		// keeping its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);
		noNetworkLayout = (LinearLayout) findViewById(R.id.support_interface_no_network_linear);
		noNetworkText = (TextView) findViewById(R.id.support_interface_no_network_tv);
		noNetworkButton = (ImageButton) findViewById(R.id.support_interface_no_network_btn);
		
		description.setTypeface(GigUtils.getAppTypeface(activity));
		description.setTextSize(Constants.buttonTextSize);
		
		sendButton.setTypeface(GigUtils.getAppTypeface(activity));
		sendButton.setTextSize(Constants.buttonTextSize);

		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.headerTextSize);

		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		ColorValue cv=GigUtils.getGridLayoutConfig(activity);
		GigUtils.setViewHeight(activity, header, cv.getHeaderHeight(), true);
		GigUtils.setViewHeight(activity, noNetworkLayout, cv.getNoNetworkHeight(), false);
	}

	private void setupBackListener(){
		backButton.setOnClickListener(new SupportInterfaceCloseListener(this));
	}
	
	public void setupSendButton(){
		sendButton.setOnClickListener(new SupportInterfaceSendListener(this));
	}
	
	/**
	 * true shows the success toast and false the error toast; with a null activity nothing is
	 * shown.
	 */
	public void showSendResult(boolean response){
		if(response){
			if(activity!=null)
			Toast.makeText(activity, activity.getString(R.string.done_send_tamas), Toast.LENGTH_LONG).show();
		}
		else{
			if(activity!=null)
			Toast.makeText(activity, activity.getString(R.string.error_send_tamas),Toast.LENGTH_LONG).show();
		}
	}
	
	public void showSendDialog(){
		// A new dialog is built on each call, and sendTamasDialog keeps the latest one.
		sendTamasDialog=new Dialog(activity, R.style.ShowVideo_Theme);
		sendTamasDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendTamasDialog.setContentView(R.layout.send_tamas_ba_ma_dialog);
		// Keeps the soft keyboard from opening together with the dialog.
		sendTamasDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Button send=(Button) sendTamasDialog.findViewById(R.id.send_tamas_ba_ma_dialog_send_btn);
		TextView complaint=(TextView) sendTamasDialog.findViewById(R.id.send_tamas_ba_ma_dialog_complaint);
		RadioGroup group=(RadioGroup) sendTamasDialog.findViewById(R.id.send_tamas_ba_ma_dialog_radio_group);
		
		// Each child of the radio group is cast to RadioButton, so the group must hold only
		// RadioButtons or this loop throws ClassCastException.
		for(int i=0;i<group.getChildCount();i++){
			((RadioButton) group.getChildAt(i)).setTypeface(GigUtils.getAppTypeface(activity));
			((RadioButton) group.getChildAt(i)).setTextSize(ir.pridarex.util.Constants.tinyTextSize);
		}
		complaint.setTypeface(GigUtils.getAppTypeface(activity));
		complaint.setTextSize(ir.pridarex.util.Constants.tinyTextSize);
		send.setTypeface(GigUtils.getAppTypeface(activity));
		send.setTextSize(ir.pridarex.util.Constants.tinyTextSize);
		
		// The listener keeps the group and the complaint view so it can read the user's choice and
		// text when send is tapped, not when the dialog is built.
		send.setOnClickListener(new SupportInterfaceSubmitListener(this,group,complaint));
		sendTamasDialog.show();
	}
	
	/**
	 * When canDownloadOn reports no network, no task starts and only a toast is shown.
	 */
	void sendRequest(int retryCount) {
		if (GigUtils.canDownloadOn(activity,DownloadMode.FOR_LOAD_LISTS)) {
			ContactTask task =new ContactTask();
			if(task!=null){
				// retryCount is handed to the task so it can report it back to onContactSent,
				// which decides whether to retry.
				task.setup(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity), -1L, dialogMessage, messageText, requestType, retryCount);
				// Set before execute so the result reaches onContactSent.
				task.callback = this;
				task.execute("");
			}
			// The spinner is shown only when a task was started; onContactSent hides it again.
			progressBar.setVisibility(View.VISIBLE);
		}
		else Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onContactSent(Boolean response, long id, int retryCount) {
		progressBar.setVisibility(View.INVISIBLE);
		// A non-null response is the final outcome; null means the request failed and may be
		// retried.
		if(response!=null) 
			showSendResult(response);
		else{
			// sendRequest forwards retryCount unchanged, so the count that ends retrying comes
			// back from ContactTask. A reported 3 sends again, while 4 or more shows
			// error_and_retry instead.
			if(retryCount<4)
				sendRequest(retryCount);
			else Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
		case 9:
			if(GigUtils.isUserLoggedIn(activity)){
				showSendDialog();
				}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.support_interface);
		
		initViews();
		setupBackListener();
		setupSendButton();
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() { 
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
