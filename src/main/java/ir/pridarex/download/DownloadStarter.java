/*
 * Decides whether a queued download should begin and starts DownloadService for it. startIfNeeded
 * acts only when GigUtils allows downloading and the service is not already running. It picks the
 * first failed download before the first waiting one. launchService stores that download's id as
 * the only saved id, which DownloadService.downloadFile reads back. It then starts the service by
 * an action limited to this package.
 */
package ir.pridarex.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.DownloadIdDao;
import ir.pridarex.model.EventInfo;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class DownloadStarter {

	public static void startIfNeeded(Context context, long userId) {
		if (GigUtils.canDownloadOn(context, DownloadMode.FOR_DOWNLOAD) && !isServiceRunning(context, DownloadService.class)) {
			final ArrayList<EventInfo> errorList = DownloadDao.getErrorDownloads(context, userId);
			if (errorList != null) {
				launchService(context, errorList.get(0));
			} else {
				final ArrayList<EventInfo> waitList = DownloadDao.getWaitingDownloads(context, userId);
				if (waitList != null) {
					launchService(context, waitList.get(0));
				}
			}
		}
	}

	private static void launchService(Context context, EventInfo downloadItem) {
		DownloadIdDao.clearDownloadIds(context);
		DownloadIdDao.saveDownloadId(context, downloadItem.getCreatedAt());
		context.startService(new Intent("gig.downloadService.START_SERVICE").setPackage(context.getPackageName()));
	}

	private static boolean isServiceRunning(Context context,
			Class<?> serviceClass) {
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for every running service and compares class names, so any running instance blocks
		// a new start.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
