/*
 * Runs a batch of background jobs whenever a connectivity broadcast arrives and list loading is
 * allowed. The jobs resume downloads, fetch a check interval and then possibly an app update list,
 * load notifications, run an app self-update check, fetch the recommend message, and report
 * removed packages from the DeletedAppStore queue. Each web task is given this receiver as its
 * callback, and the listener methods handle the results. A null result is retried while the
 * reported count is below 4, then a default is used. Callbacks that take no context use
 * appContext, which onReceive sets first, so they depend on onReceive having run on the same
 * instance.
 */
package ir.pridarex.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import ir.pridarex.R;
import ir.pridarex.database.DeletedAppStore;
import ir.pridarex.database.NotificationDao;
import ir.pridarex.database.SettingDao;
import ir.pridarex.download.DownloadStarter;
import ir.pridarex.listener.RemoveActiveListener;
import ir.pridarex.listener.ContextListListener;
import ir.pridarex.listener.GigUpdateListener;
import ir.pridarex.listener.CheckIntervalListener;
import ir.pridarex.listener.SuggestTextListener;
import ir.pridarex.model.ItemState;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.model.PageCursor;
import ir.pridarex.ui.setting.Update;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.ApsNotificationTask;
import ir.pridarex.webservice.AppUpdateListTask;
import ir.pridarex.webservice.GigUpdateTask;
import ir.pridarex.webservice.NotificationTask;
import ir.pridarex.webservice.RemoveActiveTask;
import ir.pridarex.webservice.SuggestTextTask;

import java.util.ArrayList;
import java.util.Date;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver
		implements CheckIntervalListener, GigUpdateListener, ContextListListener,
		RemoveActiveListener, SuggestTextListener {
	/**
	 * Set on each onReceive and read by the callbacks and notification code, which get no context
	 * of their own.
	 */
	Context appContext = null;

	/**
	 * An interval of -1 means one day. Example: stamp T and interval 3600000 means the check runs
	 * once now >= T + 3600000. The stamp is only written on a successful list in onAppUpdates.
	 */
	private void checkUpdateIfDue(final long interval) {

		long time = interval == -1 ? Constants.oneDayMillis : interval;
		if (GigUtils.getLongPreference(appContext, Constants.timeStampKey)
				+ time <= new Date().getTime()) {
			// Even when the interval has passed, the update list is fetched only if update
			// notifications are turned on in the settings.
			if (SettingDao.getSetting(appContext).getUpdateNotification()) {
				startUpdateProgramsCheck(appContext, 0);
			}
		}
	}

	/**
	 * Starts reporting the head of the DeletedAppStore queue, the same queue the package receiver
	 * fills; onRemoveActive moves on to the next entry. Exceptions are printed here and go no
	 * further.
	 */
	private void processPendingPackages(final Context context) {
		try{
				ArrayList<String> packages = DeletedAppStore.getPackageNames(context);
				if(packages == null){
					DeletedAppStore.clearPackages(context);
				}
				else if(!packages.isEmpty()){
					String packageName = packages.get(0);
					startPackageLoader(context, packageName, 0);
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the check interval when list loading is allowed, and onCheckInterval retries
	 * through this method; otherwise it goes straight to checkUpdateIfDue with the one-day
	 * default.
	 */
	private void loadListsOrCheck(
			final Context context, final int numberOfTries) {
		if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
			ApsNotificationTask task = new ApsNotificationTask();
			task.configure(context, numberOfTries);
			task.callback = this;
			task.execute("");
		} else {
			checkUpdateIfDue(-1);
		}
	}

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

	/**
	 * Only apps whose order id NotificationDao does not mark as shown are counted, and when none
	 * remain nothing is posted. The notification opens the Update screen and uses a custom layout
	 * with the count and up to four app icons.
	 */
	private void showUpdateNotification(final ArrayList<OrderSummary> apps) {
		final ArrayList<OrderSummary> notUpdated = new ArrayList<OrderSummary>();
		notUpdated.clear();
		for(int i = 0;i < apps.size();i ++){
			if(!NotificationDao.isNotificationShown(appContext, apps.get(i).getOrderId())){
				notUpdated.add(apps.get(i));
			}
		}
		if(notUpdated.size() > 0){
			final Intent intent = new Intent(appContext, Update.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			final PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
					0, intent, 0);
			// build the notification, then give it a custom content view
			final Notification notification = new NotificationCompat.Builder(
					appContext)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.info)
					.build();
			// The custom RemoteViews is set after build and replaces the content view the builder
			// made, so this layout is what the notification shows.
			notification.contentView = new RemoteViews(appContext
					.getPackageName(),
					R.layout.update_custom_notification);
			notification.contentView.setImageViewResource(
					R.id.update_custom_notification_icon, R.drawable.logo);
			// With three unseen apps, the title reads "3 " followed by the update message string.
			notification.contentView
					.setTextViewText(
							R.id.update_custom_notification_title,
							String.valueOf(notUpdated.size()) + " " + appContext
									.getString(R.string.update_notification_message));
			final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			// Collects icons for at most the first four unseen apps. A drawable that is not a
			// BitmapDrawable fails the cast and is instead drawn onto a new ARGB_8888 bitmap of
			// its intrinsic size.
			for (int i = 0; i < 4; i++) {
				try {
					if (i < notUpdated.size()) {
						Drawable icon = appContext.getPackageManager()
						.getApplicationIcon(
								notUpdated.get(i).getPackageName());
						try {
							bitmaps.add(((BitmapDrawable) icon).getBitmap());
						} catch (Exception e) {
							e.printStackTrace();
							Bitmap mutableBitmap = Bitmap
									.createBitmap(
											icon.getIntrinsicWidth(),
											icon.getIntrinsicHeight(),
											Bitmap.Config.ARGB_8888);
							final Canvas canvas = new Canvas(
									mutableBitmap);
							icon.setBounds(0, 0, canvas.getWidth(),
									canvas.getHeight());
							icon.draw(canvas);
							bitmaps.add(mutableBitmap);
						}
					}
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// A package that is no longer installed ends the loop, so its icon and any
					// later ones are left out.
					break;
				}

			}
			try {
				// Slots fill in reverse: the first bitmap goes to image4, the second to image3,
				// the third to image2 and the fourth to image1.
				for (int i = 0; i < bitmaps.size(); i++) {
					if (i == 0) {
						notification.contentView
								.setImageViewBitmap(
										R.id.update_custom_notification_image4,
										bitmaps.get(i));
					} else if (i == 1) {
						notification.contentView
								.setImageViewBitmap(
										R.id.update_custom_notification_image3,
										bitmaps.get(i));
					} else if (i == 2) {
						notification.contentView
								.setImageViewBitmap(
										R.id.update_custom_notification_image2,
										bitmaps.get(i));
					} else {
						notification.contentView
								.setImageViewBitmap(
										R.id.update_custom_notification_image1,
										bitmaps.get(i));
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			final NotificationManager notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1111 makes each new update notification replace the previous one
			// instead of stacking.
			notificationManager.notify(1111,
					notification);
		}

	}

	/**
	 * Needs the download mode to be allowed; if starting the download service returns false,
	 * DownloadStarter is asked directly for the current user.
	 */
	private void startDownload(final Context context) {

		try {
			if (GigUtils.canDownloadOn(context,
					DownloadMode.FOR_DOWNLOAD)) {
				if (!GigUtils.startDownloadServiceIfNeeded(context)) {
					DownloadStarter.startIfNeeded(context,
							GigUtils.getCurrentUserId(context));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the update list fetch with the given try count; onAppUpdates retries by creating the
	 * same task.
	 */
	private void startUpdateProgramsCheck(final Context context,
			final int numberOfTries) {
		try {
			if (GigUtils.canDownloadOn(
					context, DownloadMode.FOR_CHECK_UPDATE_PROGRAMS)) {
				final AppUpdateListTask task = new AppUpdateListTask();
				task.init(context, numberOfTries);
				task.callback = this;
				task.execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when downloading is allowed and the downloadKey preference is true; onGigUpdate
	 * then hands the returned list to GigUtils.updateGigApp.
	 */
	private void startDownloadCheck(final Context context) {

		try {
			if (GigUtils.canDownloadOn(context,
					DownloadMode.FOR_DOWNLOAD)) {
				if (GigUtils.getBooleanPreference(context,
						Constants.downloadKey)) {
					final GigUpdateTask task = new GigUpdateTask();
					task.callback = this;
					task.applyNetworkTimeouts(context);
					task.execute("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When update checks are not allowed, or starting the task throws, the recommend message falls
	 * back to the default; onSuggestText retries through this method.
	 */
	private void checkProgramsOrRecommend(
			final Context context, final int numberOfTries) {
		try {
			if (GigUtils.canDownloadOn(
					context, DownloadMode.FOR_CHECK_UPDATE_PROGRAMS)) {
				SuggestTextTask task = new SuggestTextTask();
				task.configure(context, numberOfTries);
				task.callback = this;
				task.execute("");
			} else {
				setRecommendMessageIfEmpty(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setRecommendMessageIfEmpty(context);
		}
	}

	/**
	 * No callback is set on this task, so no method here handles its result.
	 */
	private void loadDataList(final Context context) {
		try {
			if (GigUtils.canDownloadOn(context,
					DownloadMode.FOR_LOAD_LISTS)) {
				NotificationTask task = new NotificationTask();
				task.configure(context);
				task.execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty recommend message gets the default string. Another one is left unchanged.
	 */
	private void setRecommendMessageIfEmpty(final Context context) {
		final ItemState setting = SettingDao.getSetting(context);
		if (setting.getRecommendMessage() != null) {
			if (setting.getRecommendMessage().equals("")) {
				setting.setRecommendMessage(context
						.getResources()
						.getString(
								R.string.main_recommend_to_others_message));
				SettingDao.updateSetting(context, setting);
			}
		} else {
			setting.setRecommendMessage(context.getResources().getString(
					R.string.main_recommend_to_others_message));
			SettingDao.updateSetting(context, setting);
		}
	}

	/**
	 * Any non-null list, even an empty one, stamps the current time, so checkUpdateIfDue waits a
	 * full interval before the next fetch. A null list is retried with the reported count while it
	 * is below 4: 2 retries, while 4 stops and leaves the stamp unchanged.
	 */
	@Override
	public void onAppUpdates(final Context context,
			final ArrayList<OrderSummary> items , final int numberOfTries) {
		if (items != null) {
			final Date now = new Date();
			GigUtils.saveLongPreference(context,
					Constants.timeStampKey, now.getTime());
			showUpdateNotification(items);
		} else if (numberOfTries < 4) {
			final AppUpdateListTask task = new AppUpdateListTask();
			task.init(context, numberOfTries);
			task.callback = this;
			task.execute("");
		}
	}

	@Override
	public void onGigUpdate(final PageCursor list) {
		// Uses appContext, so it relies on onReceive having stored it on this instance.
		GigUtils.updateGigApp(appContext, list);
	}
	
	
	/**
	 * Same rules as in the package receiver: success without needsRetry removes the package and
	 * starts the next, and a null result retries the same package while the count is below 4.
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
	

	/**
	 * A returned interval in milliseconds goes to checkUpdateIfDue; a null result retries the
	 * interval fetch while the count is below 4, then falls back to the one-day default.
	 */
	@Override
	public void onCheckInterval(final Long result,
			final int numberOfTries) {
		if (result != null) {
			checkUpdateIfDue(result);
		} else if (numberOfTries < 4) {
			loadListsOrCheck(appContext, numberOfTries);
		} else {
			checkUpdateIfDue(-1);
		}
	}

	@Override
	public void onSuggestText(final String result,
			final int numberOfTries) {
		// An empty string keeps the existing message, or fills in the default. Any other string
		// overwrites the message.
		if (result != null) {
			ItemState setting = SettingDao.getSetting(appContext);
			if (result.equals("")) {
				setRecommendMessageIfEmpty(appContext);
			} else {
				setting.setRecommendMessage(result);
				SettingDao.updateSetting(appContext, setting);
			}
		} else if (numberOfTries < 4) {
			checkProgramsOrRecommend(appContext, numberOfTries);
		} else {
			setRecommendMessageIfEmpty(appContext);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			// Stored first because the callbacks and checkUpdateIfDue read appContext.
			appContext = context;
			// All jobs share this outer gate, and several then check their own download mode again
			// before starting.
			if (GigUtils.canDownloadOn(context,
					DownloadMode.FOR_LOAD_LISTS)) {
				startDownload(context);
				loadListsOrCheck(context, 0);
				loadDataList(context);
				startDownloadCheck(context);
				checkProgramsOrRecommend(context, 0);
				processPendingPackages(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
