/*
 * Runs one queued download as an Android service. onCreate registers a stop receiver and launches
 * DownloadStartThread, whose ServiceDownloadTask calls downloadFile off the main thread and
 * finishDownload after it. downloadFile reads the download id saved by DownloadStarter and loads
 * its record. It then appends to a partial temp file using an HTTP Range request, posting progress
 * both to a notification and as broadcasts. finishDownload compares the file length with the
 * expected size, records the resulting status through updateStatus, moves a complete file to its
 * destination and broadcasts the outcome. The record, notification builder and stop flag are
 * shared by these steps, so showNotification must run before any progress update.
 */
package ir.pridarex.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import ir.pridarex.R;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.DownloadIdDao;
import ir.pridarex.model.EventInfo;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadUiHelper;
import ir.pridarex.util.GigUtils;
import ir.pridarex.ui.appdetail.AppDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadService extends Service {

	NotificationManager notificationManager;
	/**
	 * Record of the current download. Its token is the temp file path, screen name the destination
	 * path, headline the URL, due-at the expected size, priority the notification id, page count
	 * the status and version the retry counter.
	 */
	EventInfo downloadItem;
	NotificationCompat.Builder notificationBuilder;
	long downloadId;
	/**
	 * Expected total size in bytes, taken from the record after connecting; while it is zero,
	 * computePercent reports 0.
	 */
	long fileSize;
	/**
	 * Percent gain that must be exceeded before another progress update is sent.
	 */
	int progressStep = 1;
	HttpURLConnection connection;
	/**
	 * Checked on every pass of the copy loop; once set, the loop ends and finishDownload records
	 * stopStatus instead of judging the file.
	 */
	boolean stopRequested = false;
	BroadcastReceiver stopReceiver;
	/**
	 * Status that finishDownload writes when the download was stopped.
	 */
	int stopStatus = 0;

	public DownloadService() {
		stopReceiver = new StopDownloadReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Registered before the download thread starts so that a stop broadcast can arrive
			// mid-transfer; ServiceDownloadTask unregisters it when done.
			registerReceiver(stopReceiver, new IntentFilter("gig.stopDownload.receiver"));
			final DownloadStartThread thread = new DownloadStartThread(this);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Gives the truncated percent of the expected size that is on disk: 512 of 2048 bytes gives
	 * 25. Returns 0 when the size is still zero or on error.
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

	// bytes per millisecond
	private Long computeSpeed(long duration, long size) {
		return ((size / Math.max(duration, 1)) * 1000) / 1000;
	}

	final void downloadFile() {
		try {
			// This id was stored by DownloadStarter.launchService just before the service was
			// started.
			downloadId = DownloadIdDao.getDownloadId(getApplicationContext());
			downloadItem = DownloadDao.getDownloadById(getApplicationContext(), downloadId);
			final DownloadUiHelper helper = new DownloadUiHelper();
			helper.reportDownload(getApplicationContext(), downloadItem.getStartAt(), GigUtils.getCurrentUserToken(getApplicationContext()), downloadItem.getEndAt(), downloadItem.getTypeCode(), 0);
			// Must come before the progress code below, which uses the builder and manager this
			// call creates.
			showNotification(true, getApplicationContext().getString(R.string.download_status_init));
			long downloadedSize = 0L;
			final File downloadFile = new File(downloadItem.getToken());
			// A non-empty temp file sets the resume offset: 4096 bytes on disk sends "bytes=4096-"
			// and opens the file for appending.
			if (downloadFile.exists()) {
				if (downloadFile.length() != 0) {
					downloadedSize = downloadFile.length();
				}
			}
			// resume from the bytes already on disk
			final URL url = new URL(downloadItem.getHeadline());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			connection.setDoInput(true);
			connection.setDoOutput(false); // a GET: output would make it a POST
			connection.connect();
			fileSize = downloadItem.getDueAt();
			final BufferedInputStream bufferIs = new BufferedInputStream(connection.getInputStream());
			FileOutputStream fos = null;
			// A fresh start truncates the file; otherwise new bytes go after the existing ones.
			if (downloadedSize == 0L) {
				fos = new FileOutputStream(downloadItem.getToken());
			} else {
				fos = new FileOutputStream(downloadItem.getToken(), true);
			}
			// Seeds the bar with the percent already on disk, so a resumed download starts where
			// it left off.
			int lastPercent = computePercent(downloadFile);
			notificationBuilder.setProgress(100, lastPercent, false);
			notificationManager.notify(downloadItem.getPriority(), notificationBuilder.build());
			final BufferedOutputStream bufferOs = new BufferedOutputStream(fos, 1024);
			byte buffer[] = new byte[1024];
			int len = 0;
			// Status 2 marks the record as actively downloading before the loop starts.
			updateStatus(2);
			long startTime = System.currentTimeMillis();
			long lastDownloadedSize = downloadedSize;
			while ((len = bufferIs.read(buffer, 0, 1024)) != -1 && !stopRequested) {
				bufferOs.write(buffer, 0, len);
				downloadedSize = downloadedSize + len;
				// The percent comes from the file length on disk, which trails the written bytes
				// by whatever the 1024-byte output buffer still holds.
				int currentPercent = computePercent(downloadFile);
				// With progressStep 1, an update at 10 percent is followed by the next one at 12;
				// reaching 100 always updates. Speed covers only the bytes read since the last
				// update.
				if ((lastPercent + progressStep) < currentPercent || currentPercent >= 100) {
					final Long speed = computeSpeed(System.currentTimeMillis() - startTime, downloadedSize - lastDownloadedSize);
					startTime = System.currentTimeMillis();
					lastPercent = currentPercent;
					lastDownloadedSize = downloadedSize;
					sendProgress(currentPercent, speed);
				}
				// Stops reading once the file on disk grows past the expected size; finishDownload
				// later deletes such a file.
				if (downloadFile.length() > fileSize) {
					break;
				}
			}
			bufferOs.flush();
			bufferOs.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Saves the status into the record, then adjusts the retry counter: status 4 resets it to 0
	 * and status 5 raises it by one.
	 */
	private void updateStatus(int status) {
		try {
			downloadItem.setPageCount(status);
			DownloadDao.updateDownload(getApplicationContext(), downloadItem);
			// a failed attempt raises the retry counter; past 10 the download is reset and its files removed
			if (status == 5) {
				downloadItem.setVersion(downloadItem.getVersion() + 1);
				if (downloadItem.getVersion() > 10) {
					// Once the counter passes 10, it jumps to -11, the status goes back to 1, the
					// locale field gets the current time and both files are removed.
					downloadItem.setLocale(String.valueOf(System.currentTimeMillis()));
					downloadItem.setVersion(-11);
					downloadItem.setPageCount(1);
					try {
						final File tempFile = new File(downloadItem.getToken());
						final File destinationFile = new File(downloadItem.getScreenName());
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}
						if (destinationFile != null && destinationFile.exists()) {
							destinationFile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// After that reset the counter climbs from -11 and reaches -1 on the tenth
					// further failure; then the files and the record are deleted and the service
					// stops.
					if (downloadItem.getVersion() == -1) {
						try {
							final File tempFile = new File(downloadItem.getToken());
							final File destinationFile = new File(downloadItem.getScreenName());
							if (tempFile != null && tempFile.exists()) {
								tempFile.delete();
							}
							if (destinationFile != null && destinationFile.exists()) {
								destinationFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						DownloadDao.deleteDownload(getApplicationContext(), downloadItem.getCreatedAt());
						stopSelf();
					}
				}
			} else {
				if (status == 4) {
					downloadItem.setVersion(0);
				}
			}
			// This second save stores the counter changes; the first one already stored the
			// status.
			DownloadDao.updateDownload(getApplicationContext(), downloadItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null speed marks a final update from finishDownload: the notification then shows only the
	 * running text and the broadcast carries speed 0. The broadcast goes out even after a stop, so
	 * listeners still get the last status and percent.
	 */
	private void sendProgress(int value, Long speed) {
		final DecimalFormat df = new DecimalFormat("##.##");
		try {
			if (!stopRequested) {
				String text = getApplicationContext().getString(R.string.download_status_running);
				if (speed != null) {
					text += "  " + value + " % ";
					text += getApplicationContext().getString(R.string.download_speed) + "  " + df.format(speed);
					text += getApplicationContext().getString(R.string.download_speed_unit);
				}
				notificationBuilder.setProgress(100, value, false);
				notificationBuilder.setContentText(text);
				notificationManager.notify(downloadItem.getPriority(), notificationBuilder.build());
			}
			final Intent intent = new Intent("gig.updateProgress.receiver");
			intent.putExtra(Constants.appIdKey, downloadItem.getEndAt());
			intent.putExtra(Constants.userIdKey, downloadItem.getStartAt());
			intent.putExtra(Constants.downloadStatusKey, downloadItem.getPageCount());
			intent.putExtra(Constants.valueKey, value);
			if (speed == null) {
				speed = 0L;
			}
			intent.putExtra(Constants.speedKey, speed);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNotification(boolean startProgress, String message) {
		try {
			// Tapping opens AppDetail for this download's app id. Using the priority as both
			// request code and notification id gives each download its own notification and
			// PendingIntent.
			final Intent intent = new Intent(getApplicationContext(), AppDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(Constants.appIdKey, downloadItem.getEndAt());
			intent.putExtra(Constants.appTitleKey, downloadItem.getIconUrl());
			intent.putExtra(Constants.showCommentDialogKey, false);
			final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), downloadItem.getPriority(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
			// With startProgress true the notification is ongoing and cannot be swiped away;
			// otherwise it is removed when tapped.
			notificationBuilder.setContentTitle(downloadItem.getIconUrl()).setContentText(message).setSmallIcon(R.drawable.logo).setContentIntent(pendingIntent).setAutoCancel(!startProgress).setOngoing(startProgress);
			notificationManager.notify(downloadItem.getPriority(), notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread after downloadFile returns.
	 */
	final void finishDownload() {
		if (downloadItem != null) {
			try {
				notificationManager.cancel(downloadItem.getPriority());
			} catch (Exception e) {
				e.printStackTrace();
			}
			final File file = new File(downloadItem.getToken());
			boolean isUsable = false;
			try {
				// A file larger than expected is deleted, and only an exact size match counts as
				// usable, so a short or missing file fails.
				if (file != null && (downloadItem.getDueAt() < file.length())) {
					file.delete();
				}
				if (file != null && (downloadItem.getDueAt() == file.length())) {
					isUsable = true;
				}
			} catch (Exception e) {
			}
			// A stop takes precedence over the size check: the record gets stopStatus and no new
			// notification is shown.
			if (stopRequested) {
				updateStatus(stopStatus);
				sendProgress(computePercent(file), null);
			} else {
				if (isUsable) {
					// Status 4 is saved and the notification replaced before the temp file is
					// moved to its destination path.
					updateStatus(4);
					sendProgress(computePercent(file), null);
					showNotification(false, getApplicationContext().getString(R.string.download_status_setup));
					file.renameTo(new File(downloadItem.getScreenName()));
				} else {
					// Status 5 raises the retry counter inside updateStatus, which may delete the
					// files and the record.
					updateStatus(5);
					if (file != null) {
						sendProgress(computePercent(file), null);
					}
					showNotification(false, getApplicationContext().getString(R.string.download_status_continue));
				}
			}
			// Broadcasts the outcome with the destination path, type code and URL, the extras
			// FinishDownloadResiver reads to install a usable file.
			final Intent finishIntent = new Intent("gig.finishDownload.receiver");
			finishIntent.putExtra(Constants.valueKey, isUsable);
			finishIntent.putExtra(Constants.pathKey, downloadItem.getScreenName());
			finishIntent.putExtra(Constants.packageNameKey, downloadItem.getTypeCode());
			finishIntent.putExtra(Constants.appUrlKey, downloadItem.getHeadline());
			sendBroadcast(finishIntent);
		}
	}

}
