/*
 * On any broadcast it receives, asks GigUtils.startDownloadServiceIfNeeded, with the receiver's
 * context, to start the download service when needed.
 */
package ir.pridarex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.pridarex.util.GigUtils;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	Context appContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		GigUtils.startDownloadServiceIfNeeded(context);
	}

}
