/*
 * Calls DownloadService.downloadFile in the background. Then, on the main thread, it unregisters
 * the stop receiver, records the outcome through finishDownload and stops the service.
 */
package ir.pridarex.download;

import android.os.AsyncTask;

class ServiceDownloadTask extends AsyncTask<String, Void, Void> {

	final DownloadService service;

	ServiceDownloadTask(DownloadService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(String... params) {
		service.downloadFile();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			service.unregisterReceiver(service.stopReceiver);
			service.finishDownload();			
			service.stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
