/*
 * Polling task that waits for a zip4j operation to finish and then starts the OBB extraction with
 * the same zip and monitor. It is meant to be scheduled repeatedly on the timer it holds: each run
 * checks the monitor, and the first run that finds no operation in progress stops the timer and
 * passes every stored value to GigUtils.extractObbFiles.
 */
package ir.pridarex.util;

import android.content.Context;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that, once the monitor's current operation is OPERATION_NONE (-1), cancels the timer and passes the
 * download on to GigUtils.extractObbFiles.
 */
class FileRemovePollTask extends TimerTask {
    /**
     * Tracks the zip file's current operation; it is also passed on, so the extraction reports
     * through the same monitor.
     */
    private final ProgressMonitor monitor;
    private final Timer timer;
    private final Context context;
    private final String packageName;
    private final String zipPath;
    private final String fileDownloadUrl;
    private final ZipFile zipFile;
    private final String extractedFile;

    FileRemovePollTask(ProgressMonitor monitor, Timer timer, Context context, String packageName, String zipPath, String fileDownloadUrl, ZipFile zipFile, String extractedFile) {
        this.monitor = monitor;
        this.timer = timer;
        this.context = context;
        this.packageName = packageName;
        this.zipPath = zipPath;
        this.fileDownloadUrl = fileDownloadUrl;
        this.zipFile = zipFile;
        this.extractedFile = extractedFile;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread, so extractObbFiles is called off the UI thread.
        // Any status other than -1 leaves the task scheduled.
        if (monitor.getCurrentOperation() == ProgressMonitor.OPERATION_NONE) {
            // Cancelling first stops any later runs, so the hand-off happens only once.
            timer.cancel();
            GigUtils.extractObbFiles(context, packageName, zipPath, fileDownloadUrl, zipFile, extractedFile, monitor);
        }
    }
}
