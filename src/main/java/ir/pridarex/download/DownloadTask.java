/*
 * Runs FileDownloader.downloadFile in the background with url, path and size, the size passed as a
 * decimal string, then calls finishDownload on the main thread.
 */
package ir.pridarex.download;

import android.os.AsyncTask;

class DownloadTask extends AsyncTask<String, Void, Void> {

	final FileDownloader downloader;

	DownloadTask(FileDownloader downloader) {
		this.downloader = downloader;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		downloader.downloadFile(params[0], params[1], Long.valueOf(params[2]));
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		try {
			downloader.finishDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
