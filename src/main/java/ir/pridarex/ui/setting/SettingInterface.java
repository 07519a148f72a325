/*
 * Shows the settings screen. It reads the stored setting state from SettingDao into six checkboxes
 * and applies the app typeface and text sizes. It then gives each checkbox and clickable text a
 * listener object built with this activity. openAppSettings opens the system details page for this
 * app, shows the progress bar and posts HideViewRunnable 2500 ms later, with canOpenAppSettings
 * blocking repeat launches. clearCache uses canClearCache for a two-tap confirmation, and
 * SettingInterfaceFlagResetter is posted 1000 ms after the first tap. onCreate must build the
 * views before any listener is attached, and onStart and onStop report the screen to analytics.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.database.SettingDao;
import ir.pridarex.model.ItemState;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

public class SettingInterface extends Activity {
	RelativeLayout header;
	TextView title;
	ImageButton backButton;

	TextView showGigInManagementTitle,showGigInManagementDetail,clearCacheTitle,clearCacheDetail,updateGprsDetail,updateNotificationDetail,
	downloadGprsDetail,downloadSaveFileDetail,autoSetupDetail,autoShortcutDetail;
	CheckBox updateGprsCheckbox,updateNotificationCheckbox,downloadGprsCheckbox,downloadSaveFileCheckbox,autoSetupCheckbox,autoShortcutCheckbox;

	ProgressBar progressBar;
	/**
	 * canOpenAppSettings starts true so the first request opens the settings page, and
	 * canClearCache starts false so the first clear-cache tap only asks for confirmation.
	 */
	boolean canOpenAppSettings=true,canClearCache=false;
	/**
	 * Set to this activity at the top of initViews; clearCache and the typeface lookups read it,
	 * so they must not run before initViews.
	 */
	Activity activity;
	
	private void setBackListener() {
		backButton.setOnClickListener(new CloseSettingListener(this));
	}

	private void initViews() {
		// Assigned first because every typeface call below passes activity; if it were assigned
		// later, those calls would pass null.
		activity=SettingInterface.this;
		
		header = (RelativeLayout) findViewById(R.id.setting_interface_header_relative);
		title = (TextView) findViewById(R.id.setting_interface_title);
		backButton = (ImageButton) findViewById(R.id.setting_interface_back);
		
		showGigInManagementTitle=(TextView) findViewById(R.id.setting_interface_show_gig_in_management_title);
		showGigInManagementDetail=(TextView) findViewById(R.id.setting_interface_show_gig_in_management_detail);

		clearCacheTitle=(TextView) findViewById(R.id.setting_interface_clear_cache_title);
		clearCacheDetail=(TextView) findViewById(R.id.setting_interface_clear_cache_detail);

		updateGprsCheckbox=(CheckBox) findViewById(R.id.setting_interface_update_gprs_checkbox);
		updateGprsDetail=(TextView) findViewById(R.id.setting_interface_update_gprs_detail);
		updateNotificationCheckbox=(CheckBox) findViewById(R.id.setting_interface_update_notification_checkbox);
		updateNotificationDetail=(TextView) findViewById(R.id.setting_interface_update_notification_detail);
		downloadGprsCheckbox=(CheckBox) findViewById(R.id.setting_interface_download_gprs_checkbox);
		downloadGprsDetail=(TextView) findViewById(R.id.setting_interface_download_gprs_detail);
		downloadSaveFileCheckbox=(CheckBox) findViewById(R.id.setting_interface_download_save_file_checkbox);
		downloadSaveFileDetail=(TextView) findViewById(R.id.setting_interface_download_save_file_detail);
		autoSetupCheckbox=(CheckBox) findViewById(R.id.setting_interface_auto_setup_checkbox);
		autoSetupDetail=(TextView) findViewById(R.id.setting_interface_auto_setup_detail);
		autoShortcutCheckbox=(CheckBox) findViewById(R.id.setting_interface_auto_shortcut_checkbox);
		autoShortcutDetail=(TextView) findViewById(R.id.setting_interface_auto_shortcut_detail);

		progressBar=(ProgressBar) findViewById(R.id.setting_interface_progress);

		// The bar stays hidden until openAppSettings shows it.
		progressBar.setVisibility(View.GONE);
		
		showGigInManagementTitle.setTypeface(GigUtils.getAppTypeface(activity));
		showGigInManagementTitle.setTextSize(Constants.hintTextSize);
		showGigInManagementDetail.setTypeface(GigUtils.getAppTypeface(activity));
		showGigInManagementDetail.setTextSize(Constants.tabTextSize);
		
		clearCacheTitle.setTypeface(GigUtils.getAppTypeface(activity));
		clearCacheTitle.setTextSize(Constants.hintTextSize);
		clearCacheDetail.setTypeface(GigUtils.getAppTypeface(activity));
		clearCacheDetail.setTextSize(Constants.tabTextSize);
		
		updateGprsCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		updateGprsCheckbox.setTextSize(Constants.hintTextSize);
		updateGprsDetail.setTypeface(GigUtils.getAppTypeface(activity));
		updateGprsDetail.setTextSize(Constants.tabTextSize);

		updateNotificationCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		updateNotificationCheckbox.setTextSize(Constants.hintTextSize);
		updateNotificationDetail.setTypeface(GigUtils.getAppTypeface(activity));
		updateNotificationDetail.setTextSize(Constants.tabTextSize);

		downloadGprsCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		downloadGprsCheckbox.setTextSize(Constants.hintTextSize);
		downloadGprsDetail.setTypeface(GigUtils.getAppTypeface(activity));
		downloadGprsDetail.setTextSize(Constants.tabTextSize);
		
		downloadSaveFileCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		downloadSaveFileCheckbox.setTextSize(Constants.hintTextSize);
		downloadSaveFileDetail.setTypeface(GigUtils.getAppTypeface(activity));
		downloadSaveFileDetail.setTextSize(Constants.tabTextSize);
		
		autoSetupCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		autoSetupCheckbox.setTextSize(Constants.hintTextSize);
		autoSetupDetail.setTypeface(GigUtils.getAppTypeface(activity));
		autoSetupDetail.setTextSize(Constants.tabTextSize);
		
		autoShortcutCheckbox.setTypeface(GigUtils.getAppTypeface(activity));
		autoShortcutCheckbox.setTextSize(Constants.hintTextSize);
		autoShortcutDetail.setTypeface(GigUtils.getAppTypeface(activity));
		autoShortcutDetail.setTextSize(Constants.tabTextSize);
		
		title.setTypeface(GigUtils.getAppTypeface(this));
		title.setTextSize(Constants.largeTextSize);

		// The stored values are applied while no checkbox has a listener yet, because onCreate
		// attaches them after initViews. So these setChecked calls don't trigger the toggle
		// listeners and write nothing back.
		ItemState item = SettingDao.getSetting(SettingInterface.this);

		updateGprsCheckbox.setChecked(item.getUpdateGprs());
		updateNotificationCheckbox.setChecked(item.getUpdateNotification());
		downloadGprsCheckbox.setChecked(item.getDownloadGprs());
		downloadSaveFileCheckbox.setChecked(item.getSaveFileAfterDownload());
		autoSetupCheckbox.setChecked(item.getAutoSetupAfterDownload());
		autoShortcutCheckbox.setChecked(item.getAutoCreateShortcutAfterDownload());
	}

	private void setupUpdateGprsListener() {
		updateGprsCheckbox.setOnCheckedChangeListener(new UpdateGprsToggleListener(this));
	}

	private void setupUpdateNotificationListener() {
		updateNotificationCheckbox.setOnCheckedChangeListener(new UpdateNotificationToggleListener(this));
	}
	
	private void setupDownloadGprsListener() {
		downloadGprsCheckbox.setOnCheckedChangeListener(new DownloadGprsToggleListener(this));
	}

	private void setupDownloadSaveFileListener() {
		downloadSaveFileCheckbox.setOnCheckedChangeListener(new DownloadSaveFileToggleListener(this));
	}

	private void setupAutoSetupListener() {
		autoSetupCheckbox.setOnCheckedChangeListener(new AutoSetupToggleListener(this));
	}

	private void setupAutoShortcutListener() {
		autoShortcutCheckbox.setOnCheckedChangeListener(new AutoShortcutToggleListener(this));
	}

	private void setupShowGigListeners() {
		showGigInManagementTitle.setOnClickListener(new ShowGigInManagementTitleListener(this));
		showGigInManagementDetail.setOnClickListener(new ShowGigInManagementDetailListener(this));
	}

	final void openAppSettings() {
		// Once the first call clears the flag, further calls do nothing until canOpenAppSettings
		// is true again; this method never sets it back.
		if(canOpenAppSettings){
			canOpenAppSettings=false;
			final String packageName = getApplicationContext().getPackageName();
			try {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The data URI is "package:" plus this app's package name, so the details screen
				// opens on this app.
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
				// Fallback when no activity handles the per-app details action: open the general
				// application list instead. This second start is not guarded, and
				// canOpenAppSettings is already false at this point.
				startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
			}
			progressBar.setVisibility(View.VISIBLE);
			// new Handler() binds to the calling thread's looper, so HideViewRunnable runs on that
			// thread 2500 ms after the settings page was started.
			Handler h=new Handler();
			h.postDelayed(new HideViewRunnable(this), 2500);
		}
	}

	private void setupClearCacheListeners() {
		clearCacheTitle.setOnClickListener(new ClearCacheTitleListener(this));
		clearCacheDetail.setOnClickListener(new ClearCacheDetailListener(this));
	}

	// the first tap only arms the flag; a second tap before it is reset clears the cache
	final void clearCache(){
		if(canClearCache) {
			// Disarmed before the clearing starts, so an exception below cannot leave the flag set
			// and make the next single tap clear again.
			canClearCache=false;
			try{
				// The four clears run in this order. If one throws, the rest are skipped and only
				// the error toast shows, so a partial clear is possible.
				GigUtils.clearImageCache(activity);
				GigUtils.clearTempFiles(activity);
				GigUtils.clearAppsFiles(activity);
				GigUtils.clearBuyFiles(activity);
				Toast.makeText(activity, activity.getString(R.string.setting_clear_cache_done), Toast.LENGTH_LONG).show();
				}
			catch(Exception e){
				e.printStackTrace();
				Toast.makeText(activity, activity.getString(R.string.setting_clear_cache_error), Toast.LENGTH_LONG).show();
			}
		}
		else{
			// Arming path: the toast asks for a second tap and the resetter is posted 1000 ms
			// ahead. For example, taps at 0 ms and 600 ms clear the cache, because the flag is
			// still true from the first tap.
			canClearCache=true;
			Toast.makeText(activity, activity.getString(R.string.setting_clear_cache_felag), Toast.LENGTH_LONG).show();
			Handler h=new Handler();
			h.postDelayed(new SettingInterfaceFlagResetter(this), 1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, since every findViewById there looks in this
		// layout. initViews in turn must come before the listener setup, which uses the fields it
		// fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_interface);
		
		initViews();
		setBackListener();
		setupUpdateGprsListener();
		setupUpdateNotificationListener();
		setupDownloadGprsListener();
		setupDownloadSaveFileListener();
		setupAutoSetupListener();
		setupAutoShortcutListener();
		setupShowGigListeners();
		setupClearCacheListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the activityStop(this) call in onStop, which runs before super.onStop; keep both calls
		// in step.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() { 
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
