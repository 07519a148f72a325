/*
 * Handles a finished-download broadcast. When the boolean value extra is true, installs the file
 * using the path, package name and URL extras, then starts the next queued download if GigUtils
 * allows downloading.
 */
package ir.pridarex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;

public class FinishDownloadResiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null && intent.getExtras().getBoolean(Constants.valueKey) != false) {
			GigUtils.installDownloadedFile(context, intent.getExtras().getString(Constants.pathKey), intent.getExtras().getString(Constants.packageNameKey), intent.getExtras().getString(Constants.appUrlKey));
		}
		if(GigUtils.canDownloadOn(context, DownloadMode.FOR_DOWNLOAD)){
			DownloadStarter.startIfNeeded(context, GigUtils.getCurrentUserId(context));
		}
	}

}
