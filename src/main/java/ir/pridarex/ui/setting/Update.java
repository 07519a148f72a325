/*
 * Lists available app updates and queues them for download. onCreate stores this activity in the
 * static activity field, then loadUpdates starts an AppUpdateListTask. Its result arrives in
 * onAppUpdates and, when not null, showUpdateList displays it through ItemListController. The
 * list, update-all button, activity and sign-in dialog are static so that the static startUpdates
 * and updateAllDownloads can use them. startUpdates either shows a sign-in dialog or lets
 * updateAllDownloads write one download row per eligible item through DownloadDao and then call
 * DownloadStarter once. progressReceiver gets "gig.updateProgress.receiver" broadcasts only
 * between onResume and onPause.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.ItemListController;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.download.DownloadStarter;
import ir.pridarex.listener.ContextListListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.EventInfo;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.AppUpdateListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class Update extends Activity implements ContextListListener {
	TextView emptyText,title,noNetworkText;
	static ImageButton updateAllButton;
	ImageButton backButton,noNetworkButton;
	/**
	 * Raw list holding OrderSummary items, which updateAllDownloads casts one by one. onDestroy
	 * sets it to null, and loadUpdates creates an empty list again when it is null.
	 */
	static ArrayList updates=new ArrayList();
	private BroadcastReceiver progressReceiver=new UpdateProgressReceiver(this);
	ListView listView;
	public Dialog updateDialog;
	RelativeLayout header;
	ItemListController adapter;
	/**
	 * Static copy of the current activity, set in onCreate. Every static method here reads it, so
	 * they work only after onCreate has run.
	 */
	static Activity activity;
	ProgressBar progressBar;
	LinearLayout noNetworkLayout;
	public static Dialog dialog;
	
	/**
	 * Builds a new EventInfo for item with status 1, the current user and the default mode. It is
	 * not stored here; callers insert it through DownloadDao.
	 */
	private static EventInfo createDownloadInfo(OrderSummary item){
		EventInfo downloadInfo=new EventInfo();
		downloadInfo.setMode(GigUtils.getDefaultMode(activity));
		downloadInfo.setUserId(GigUtils.getCurrentUserId(activity));
		downloadInfo.setOrderId(item.getOrderId());
		downloadInfo.setPackageName(item.getPackageName());
		downloadInfo.setAppUrl(item.getApkUrl());
		downloadInfo.setAppIcon(item.getIcon());
		downloadInfo.setLabel(item.getLabel());
		downloadInfo.setSize(item.getSize());
		downloadInfo.setAppVersion(item.getVersionCode());
		// File keys are plain string joins, e.g. apkUrl "a" and versionCode 3 give "a3".
		downloadInfo.setTempFilePath(GigUtils.getTempFilePath(activity, String.valueOf(item.getApkUrl())+String.valueOf(item.getVersionCode())));
		// The download file key joins fileName and versionCode the same way, and the item's pay
		// type is passed along with it.
		downloadInfo.setDownloadFilePath(GigUtils.getDownloadFilePath(activity, String.valueOf(item.getFileName())+(String.valueOf(item.getVersionCode())),item.getPayType()));
		downloadInfo.setStatus(1);	
		// Date added is stored as the current epoch time in milliseconds, as a string.
		downloadInfo.setDateAdded(String.valueOf(System.currentTimeMillis()));
		
		// remove leftovers of an earlier download of the same item
		try{
			// Any failure here is printed and swallowed, so a file that cannot be removed doesn't
			// stop the download entry from being returned.
			File temp=new File(downloadInfo.getToken());
			File file=new File(downloadInfo.getScreenName());
			if(temp.exists()) temp.delete();
			if(file.exists()) file.delete();
			}
		catch(Exception e){e.printStackTrace();}

		return downloadInfo;
	}
	
	public static void startUpdates(){
		// Nothing happens when updates is null, for example after onDestroy has run.
		if(updates!=null){
			if(GigUtils.isUserLoggedIn(activity))
				updateAllDownloads();
			
			else{
				// The 8 passed here matches the case onActivityResult handles, which calls
				// startUpdates again once the user is logged in.
				dialog=GigUtils.createSignInDialog(activity,8,-1L);
				dialog.show();
			}
		}
	}
	
	public static void updateAllDownloads(){
		if(updates!=null){
			
			Iterator it=updates.iterator();
			OrderSummary item;
			EventInfo downloadInfo;

			while(it.hasNext()){
				item=(OrderSummary) it.next();
				// Items needing a newer SDK than the device are skipped with no row written, for
				// example minSdk 21 on a device with SDK_INT 19.
				if(Build.VERSION.SDK_INT >= (Integer.valueOf(item.getMinSdk()))){
					// Existing rows are looked up by the item's order id together with the current
					// user id.
					downloadInfo=DownloadDao.getDownloadByAppId(activity,item.getOrderId(),GigUtils.getCurrentUserId(activity));
					
					if(downloadInfo==null){
						downloadInfo=createDownloadInfo(item);
						DownloadDao.insertDownload(activity, downloadInfo);
					}

					else{
						// a different version is queued: drop it and queue the new one
						if(downloadInfo.getRetryCount()!=item.getVersionCode()){
							
							try{
								File f=new File(downloadInfo.getToken());
								File fs=new File(downloadInfo.getScreenName());
								if(f.exists()) f.delete();
								if(fs.exists()) fs.delete();
							}
							catch(Exception e){e.printStackTrace();}
							
							// After its files are removed, the old row is deleted by its
							// getCreatedAt value, and a fresh row is inserted for the new version.
							DownloadDao.deleteDownload(activity, downloadInfo.getCreatedAt());
							downloadInfo=createDownloadInfo(item);
							DownloadDao.insertDownload(activity, downloadInfo);
						}
						
						else{
							// Same version: the row is reset to status 1 and saved unless
							// getPageCount is 2, in which case it is left unchanged.
							if(downloadInfo.getPageCount()!=2){
								downloadInfo.setStatus(1);
								DownloadDao.updateDownload(activity, downloadInfo);
							}
						}
					}
				}
			}
			
			// Called once after the whole loop, not per item, so all rows are in place before
			// downloads are started.
			DownloadStarter.startIfNeeded(activity, GigUtils.getCurrentUserId(activity));
		}

		// Runs even when updates is null, so the button is refreshed in every case.
		GigUtils.updateAllButton(activity, updates, updateAllButton);
	}

	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.update_back);
		updateAllButton = (ImageButton) findViewById(R.id.update_all);
		title = (TextView) findViewById(R.id.update_title);
		listView = (ListView) findViewById(R.id.update_list);
		header = (RelativeLayout) findViewById(R.id.update_header_relative);

		progressBar=(ProgressBar) findViewById(R.id.update_please_wait);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);

		noNetworkLayout = (LinearLayout) findViewById(R.id.update_no_network_linear);
		noNetworkText = (TextView) findViewById(R.id.update_no_network_tv);
		emptyText = (TextView) findViewById(R.id.update_empty_tv);
		noNetworkButton = (ImageButton) findViewById(R.id.update_no_network_btn);

		title.setTypeface(GigUtils.getAppTypeface(this));
		title.setTextSize(Constants.headerTextSize);
		
		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		emptyText.setTypeface(GigUtils.getAppTypeface(activity));
		emptyText.setTextSize(Constants.subtitleTextSize);

		// The update-all button and empty text start invisible; emptyText becomes visible only
		// when the fetched list is empty.
		updateAllButton.setVisibility(View.INVISIBLE);
		emptyText.setVisibility(View.INVISIBLE);

		ColorValue cv=GigUtils.getGridLayoutConfig(activity);
		GigUtils.setViewHeight(activity, header, cv.getHeaderHeight(), true);
		GigUtils.setViewHeight(activity, noNetworkLayout, cv.getNoNetworkHeight(), false);
		
		setupNoNetworkListener();
		setupBackListener();
		setupUpdateAllListener();
	}

	private void showUpdateList(){
		if(updates!=null){			
			// An empty list shows only the empty text; the update-all button stays as initViews
			// left it and no adapter is built.
			if(updates.size()==0){
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}

			else{
				listView.setVisibility(View.VISIBLE);
				noNetworkLayout.setVisibility(View.INVISIBLE);
				updateAllButton.setEnabled(true);
				emptyText.setVisibility(View.GONE);

				// A new adapter is built over the shared static list each time the list is shown.
				adapter=new ItemListController(activity, updates, listView);
				adapter.setParent(adapter);
				adapter.populate();

				GigUtils.updateAllButton(activity, updates, updateAllButton);
			}
		}
	}

	private void setupNoNetworkListener(){
		noNetworkButton.setOnClickListener(new UpdateRetryListener(this));
	}

	private void setupBackListener(){
		backButton.setOnClickListener(new UpdateCloseListener(this));
	}

	private void setupUpdateAllListener(){
		updateAllButton.setOnClickListener(new UpdateShowDialogListener(this));
	}

	public void loadUpdates(int retryCount){
		if (GigUtils.canDownloadOn(activity,DownloadMode.FOR_LOAD_LISTS)) {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);
			
			if(updates==null) updates=new ArrayList();
			// A fetch starts only when the list is empty. If it already holds items, nothing is
			// reloaded and the list stays as shown.
			if(updates.size()==0){
				updateAllButton.setEnabled(false);

				AppUpdateListTask task=new AppUpdateListTask();
				task.init(activity,retryCount);
				task.callback=this;
				task.execute("");
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		else{
			listView.setVisibility(View.INVISIBLE);
			noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAppUpdates(Context context, ArrayList response, int retryCount) {
		progressBar.setVisibility(View.INVISIBLE);
		// The response replaces the static list directly, so a null response also clears it before
		// the retry check.
		updates=response;

		if(updates!=null) showUpdateList();
		else{
			// loadUpdates passes retryCount on unchanged, so the count that stops retrying comes
			// back from AppUpdateListTask. A reported 3 fetches again, while 4 or more shows
			// error_and_retry in the no-network area.
			if(retryCount<4){
				loadUpdates(retryCount);
				progressBar.setVisibility(View.VISIBLE);
			}
			else{
				noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) { 
		case 8:
			if(GigUtils.isUserLoggedIn(activity))
				startUpdates();
			break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		// Must be set before initViews, which passes activity to the typeface and layout helpers.
		activity=Update.this;
		initViews();
		loadUpdates(0);
	}

	@Override
	protected void onDestroy() {
		try{
			// Dropping the static list means a later Update screen starts from an empty list and
			// fetches again.
			updates=null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered in onResume and unregistered here, so it only gets broadcasts
		// while the screen is in the foreground. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(progressReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(progressReceiver, new IntentFilter("gig.updateProgress.receiver"));
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() { 
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
