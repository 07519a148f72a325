/*
 * Downloads a single file to a given path with a progress notification, then installs it if its
 * size matches the expected one. start launches DownloadTask, which runs downloadFile in the
 * background and finishDownload after it. The static running flag keeps another start from
 * launching a second task until finishDownload clears it. downloadFile resumes a partial file with
 * an HTTP Range request and updates the notification only when the percent rises. showNotification
 * creates the manager and builder the other methods reuse, so it must run first.
 */
package ir.pridarex.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ir.pridarex.R;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	String url;
	String filePath;
	long fileSize;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	Context context;
	HttpURLConnection connection;
	/**
	 * Fixed id, so every FileDownloader instance posts to and replaces the same notification.
	 */
	int notificationId = 100;
	int progressStep = 1;
	float ratio = 0f;
	/**
	 * Shared by all instances; true from start until finishDownload clears it.
	 */
	public static boolean running = false;

	public FileDownloader(Context context, String url, String filePath,
			long fileSize) {
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		this.fileSize = fileSize;
	}

	/**
	 * Gives the truncated percent of fileSize on disk: 300 of 1200 bytes gives 25, and a fileSize
	 * of 0 gives 0.
	 */
	private int computePercent(File file) {
		int value = 0;
		try {
			if (fileSize != 0 && file != null) {
				value = (int) ((file.length() * 1.0f / fileSize) * 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Each call resets the text to the running message and moves the bar to value out of 100.
	 */
	private void updateProgress(int value) {
		try {
			notificationBuilder.setProgress(100, value, false);
			notificationBuilder.setContentText(context.getString(R.string.download_status_running));
			notificationManager.notify(notificationId, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void downloadFile(String fileUrl, String path, long size) {
		try {
			// Must run first because it creates the builder and manager that the progress calls
			// below use.
			showNotification(true, context.getString(R.string.download_status_init));
			long downloadedSize = 0;
			final File downloadFile = new File(path);
			// A non-empty existing file gives the offset sent in the Range header and selects
			// append mode.
			if (downloadFile.exists()) {
				if (downloadFile.length() != 0) {
					downloadedSize = (int) downloadFile.length();
				}
			}
			// resume from the bytes already on disk
			final URL url = new URL(fileUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			connection.setDoInput(true);
            connection.setDoOutput(false); // a GET: output would make it a POST
            connection.connect();
            final BufferedInputStream bufferIs = new BufferedInputStream(connection.getInputStream());
            FileOutputStream fos = null;
    		if(downloadedSize == 0){
    			fos = new FileOutputStream(path);
    		}else{
    			fos = new FileOutputStream(path, true);
    		}
    		int lastPercent = computePercent(downloadFile);
    		notificationBuilder.setProgress(100, lastPercent, false);
    		notificationManager.notify(notificationId, notificationBuilder.build());
    		final BufferedOutputStream bufferOs = new BufferedOutputStream(fos, 1024);
    		byte buffer[] = new byte[1024];
    		int len = 0;
    		// This loop has no stop flag: it ends at end of stream, on an error, or when the file
    		// on disk exceeds size.
    		while ((len = bufferIs.read(buffer, 0, 1024)) != -1 ) {  	
    			bufferOs.write(buffer, 0, len);
    			downloadedSize = downloadedSize + len;
    			int currentPercent = computePercent(downloadFile);
				// Notifies only after a gain of more than progressStep percent or at 100, which
				// keeps notification updates few.
				if ((lastPercent + progressStep) < currentPercent || currentPercent >= 100) {
					lastPercent = currentPercent;
					updateProgress(currentPercent);
				}
				if (downloadFile.length() > size) {
					break;
				}
    		}
    		bufferOs.flush();
    		bufferOs.close();
    		fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		
	}
	
	private void showNotification(boolean startProgress, String message) {
		try {
			final String title = context.getString(R.string.app_name);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.logo).setAutoCancel(!startProgress).setOngoing(startProgress);
			notificationManager.notify(notificationId, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread after downloadFile. Only an exact size match is installed, a larger
	 * file is deleted, and any other result leaves an error notification.
	 */
	final void finishDownload() {
		try {
			notificationManager.cancel(notificationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final File file = new File(filePath);
		boolean isUsable = false;
		try {
			if (file != null && fileSize < file.length()) {
				file.delete();
			}
			if (file != null && fileSize == file.length()) {
				isUsable = true;
			}
		}catch (Exception e) {
		}
		if(isUsable){
			// On success, installs through GigUtils with this app's package name and clears the
			// downloadKey preference.
			GigUtils.installDownloadedFile(context, filePath, "ir.pridarex", url);
			GigUtils.saveBooleanPreference(context, Constants.downloadKey, false);
		}else{
			showNotification(false, context.getString(R.string.download_status_error));
		}
		// Cleared in every outcome so that a later start can launch a new task.
		running = false;
	}
	
	
	/**
	 * Does nothing while a task is running; running ends up true either way.
	 */
	public void start() {
		if (!running) {
			final DownloadTask task = new DownloadTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath, String.valueOf(fileSize));				
			} else {
				task.execute(url, filePath, String.valueOf(fileSize));
			}
		}
		running = true;
	}
	
	
}
