package ir.pridarex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.pridarex.util.Constants;

class StopDownloadReceiver extends BroadcastReceiver {

	final DownloadService service;

	StopDownloadReceiver(DownloadService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final int status = intent.getExtras().getInt(Constants.downloadStatusKey);
			final long userId = intent.getExtras().getLong(Constants.userIdKey);
			final long appId = intent.getExtras().getLong(Constants.appIdKey);
			if (appId == service.downloadItem.getEndAt() 
				&& (userId == service.downloadItem.getStartAt() || service.downloadItem.getStartAt() == -1)) {
				service.stopRequested = true;
				service.stopStatus = status;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
