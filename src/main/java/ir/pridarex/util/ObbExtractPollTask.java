/*
 * Polls a zip extraction progress monitor on a Timer and finishes the install once the monitor
 * reports no operation in progress. At that point it cancels the timer, removes the archive,
 * rewrites the stored download record to point at the APK path and URL, and launches the install.
 * Polling stops only when the given Timer is cancelled.
 */
package ir.pridarex.util;

import android.content.Context;

import net.lingala.zip4j.progress.ProgressMonitor;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.model.EventInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that, once the monitor's current operation is OPERATION_NONE (-1), deletes the file at zipPath, updates the
 * stored download record and installs the APK.
 */
class ObbExtractPollTask extends TimerTask {
    /**
     * Read on every tick. Only the OPERATION_NONE state triggers the completion steps.
     */
    private final ProgressMonitor monitor;
    private final Timer timer;
    private final String zipPath;
    private final Context context;
    private final String packageName;
    private final String fileBase;
    private final String fileName;
    private final String fileDownloadUrl;

    ObbExtractPollTask(ProgressMonitor monitor, Timer timer, String zipPath, Context context, String packageName, String fileBase, String fileName, String fileDownloadUrl) {
        this.monitor = monitor;
        this.timer = timer;
        this.zipPath = zipPath;
        this.context = context;
        this.packageName = packageName;
        this.fileBase = fileBase;
        this.fileName = fileName;
        this.fileDownloadUrl = fileDownloadUrl;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so the record update and installApk happen off the UI thread.
        if (monitor.getCurrentOperation() == ProgressMonitor.OPERATION_NONE) {
            // Cancelling first discards the later scheduled runs, so the steps below happen once
            // even though the monitor stays at OPERATION_NONE.
            timer.cancel();
            // The file at zipPath is deleted before installing, and installApk is given fileBase +
            // fileName.
            new File(zipPath).delete();
            // The record is looked up by the current user's id and the package name. The returned
            // object is changed in place and then written back by updateDownload.
            EventInfo eventInfo = DownloadDao.getDownloadByPackageName(context, GigUtils.getCurrentUserId(context), packageName);
            eventInfo.setScreenName(fileBase + fileName);
            // replaceAll takes a regular expression, so the dot matches any character and every
            // match is replaced: "a.zip" becomes "a.apk".
            eventInfo.setHeadline(fileDownloadUrl.replaceAll(".zip", ".apk"));
            DownloadDao.updateDownload(context, eventInfo);
            GigUtils.installApk(context, fileBase + fileName);
        }
    }
}
