/*
 * Starts ServiceDownloadTask for a DownloadService from a separate thread. On Honeycomb and later
 * the task runs on the shared thread pool instead of queuing behind serial AsyncTasks.
 */
package ir.pridarex.download;

import android.os.AsyncTask;
import android.os.Build;

class DownloadStartThread extends Thread {

	final DownloadService service;

	DownloadStartThread(DownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final ServiceDownloadTask task = new ServiceDownloadTask(service);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}
	}
}
