/*
 * Reacts to package broadcasts in two ways. For any action other than package removal, it may
 * place a launcher shortcut for the package. The static helpers resolve the launcher activity, its
 * label and its icon, then send an install-shortcut broadcast. For a full removal, the package
 * name is appended to the persistent DeletedAppStore queue and reported through RemoveActiveTask
 * one package at a time. The task calls back onRemoveActive, which drops the head of the queue and
 * starts the next, or retries the same package, so the queue is the only state carried between
 * broadcasts.
 */
package ir.pridarex.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;

import ir.pridarex.database.DeletedAppStore;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.SettingDao;
import ir.pridarex.listener.RemoveActiveListener;
import ir.pridarex.model.EventInfo;
import ir.pridarex.model.ItemState;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.RemoveActiveTask;

import java.util.ArrayList;

public class AppInstallOrUnsitallBroadcastReceiver extends BroadcastReceiver implements RemoveActiveListener {

	/**
	 * Only the head of the queue is reported here. The next one starts from onRemoveActive once the
	 * head is removed. A null list clears the store instead.
	 */
	private void processPendingPackages(final Context context) {
		final ArrayList<String> packages = DeletedAppStore
				.getPackageNames(context);
		if (packages == null) {
			DeletedAppStore.clearPackages(context);
		} else if (!packages.isEmpty()) {
			final String packageName = packages.get(0);
			startPackageLoader(context, packageName, 0);
		}
	}

	/**
	 * Looks up the launch intent and resolves it to the activity's class name, label and icon
	 * resource id, then sends a shortcut built from the package's own context. Any exception in
	 * these lookups is caught and printed, and no shortcut is sent; a null package context also
	 * sends nothing.
	 */
	public static void createShortcutForPackage(final Context context,
			final String packageName) {
		try {
			final Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			final PackageManager pm = context.getPackageManager();
			final ResolveInfo info = pm.resolveActivity(intent, 0);
			final String label = info.loadLabel(pm).toString();
			final String className = info.activityInfo.name;
			final int iconRes = info.activityInfo.applicationInfo.icon;
			// The icon id belongs to the other app's resources, so
			// ShortcutIconResource.fromContext needs that app's context to turn it into a resource
			// name.
			final Context packageContext = getPackageContext(context,
					packageName);
			if (packageContext != null) {
				sendInstallShortcut(packageContext, packageName, className,
						label,
						Intent.ShortcutIconResource.fromContext(
								packageContext, iconRes));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports one package only when list loading is allowed; otherwise nothing is sent and the
	 * package stays queued until a later broadcast calls processPendingPackages again. The
	 * callback is set before execute so that the result comes back to onRemoveActive.
	 */
	private void startPackageLoader(final Context context,
			final String packageName, final int numberOfTries) {
		try {
			if (GigUtils.canDownloadOn(context,
					DownloadMode.FOR_LOAD_LISTS)) {
				RemoveActiveTask task = new RemoveActiveTask();
				task.callback = this;
				final TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				task.setup(context, packageName, manager.getDeviceId(),
						numberOfTries);
				task.execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendInstallShortcut(final Context context,
			final String packageName, final String className,
			final String displayName, final Parcelable icon) {
		try {
			Intent shortcutIntent;
			final Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			final ComponentName componentName = new ComponentName(packageName, className);

			// The shortcut launches this exact component with ACTION_MAIN.
			shortcutIntent = new Intent(Intent.ACTION_MAIN)
					.setComponent(componentName);

			// Then, set the extras
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, displayName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// Asks the launcher not to add a second shortcut for the same intent.
			intent.putExtra("duplicate", false);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Create a context given a package name
	 * 
	 * @param packageName
	 *            package name to create
	 * @return the context, or null if it could not be found
	 */
	public static Context getPackageContext(final Context context,
			final String packageName) {
		Context packageContext = null;
		try {
			packageContext = context
					.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY); 
		} catch (final PackageManager.NameNotFoundException e) {
			Log.d("ads", "createPackageContext(): " + e.getStackTrace());
		}
		return packageContext;
	}
	
	/**
	 * A non-null result with needsRetry false removes the package and moves on to the next one;
	 * with needsRetry true nothing happens and the package stays at the head. A null result
	 * restarts the same package with the count the task reported: 3 retries, while 4 stops and
	 * leaves the package queued.
	 */
	@Override
	public void onRemoveActive(Boolean result, Context context, boolean needsRetry,
			String id, int numberOfTries) {
		if(result != null){
			if(!needsRetry){
				DeletedAppStore.removePackage(context, id);
				processPendingPackages(context);
			}
		}
		else if(numberOfTries < 4){
			startPackageLoader(context, id, numberOfTries);
		}
	}
	

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			// The data URI has the form package:name, so removing the scheme prefix leaves the
			// bare package name.
			final String packageName = intent.getData().toString()
					.replace("package:", "");
			if (!intent.getAction().equals(
					Intent.ACTION_PACKAGE_REMOVED)) {
				final ItemState setting = SettingDao.getSetting(context);
				final EventInfo existingDownload = DownloadDao
						.getDownloadByPackageName(context,
								GigUtils.getCurrentUserId(context), packageName);
				// A shortcut is made only when the auto-shortcut setting is on and the current
				// user has a download record for this package.
				if (setting.getAutoCreateShortcutAfterDownload() && existingDownload != null) {
					createShortcutForPackage(context, packageName);
				}
			} else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // not an update's removal
				// The package is queued before it is reported, so it stays stored if the report
				// fails or cannot start.
				DeletedAppStore.addPackage(context, packageName);
				processPendingPackages(context);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
