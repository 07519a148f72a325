/*
 * Drives an app page's download button, progress bar and percent label from the download rows kept
 * by DownloadDao, and moves those rows through their states. A row's pageCount is its state: 1
 * queued, 2 running, 3 paused, 4 complete, and 5 written when a running row has to be stopped.
 * refreshDownloadState reads the row and the installed package status, then picks one view helper.
 * resumeDownload and createNewDownload write or rewrite rows and hand off to DownloadStarter. Each
 * row has two files: a temp file (token) that grows during the download, and the final file
 * (screenName) it is renamed to.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.DownloadIdDao;
import ir.pridarex.database.SettingDao;
import ir.pridarex.download.DownloadService;
import ir.pridarex.download.DownloadStarter;
import ir.pridarex.listener.ContextLoadListener;
import ir.pridarex.model.EventInfo;
import ir.pridarex.model.ProductInfo;
import ir.pridarex.webservice.PlusDownloadTask;

import java.io.File;

public class DownloadUiHelper implements ContextLoadListener {

    /**
     * Returns the percent of the expected size (dueAt) already in the temp file, truncated toward
     * zero; it is 0 when the row or the file is missing.
     */
    public static int getDownloadPercent(Context context, long appId) {
        int result = 0;
        EventInfo downloadInfo = DownloadDao.getDownloadByAppId(context, appId, GigUtils.getCurrentUserId(context));
        if (downloadInfo != null) {
            File file = new File(downloadInfo.getToken());
            if (file.exists()) {
                // For example, 5,000,000 of 10,000,000 bytes gives 0.5 * 100 = 50. A dueAt of 0
                // makes the float quotient infinite, which the int cast turns into
                // Integer.MAX_VALUE, or NaN for an empty file, which the cast turns into 0.
                result = (int) (file.length() * 1f / downloadInfo.getDueAt() * 100f);
            }
        }
        return result;
    }

    /**
     * Shows an empty bar and 0% with the label for a fresh start: "update" when pkgStatus is 2,
     * otherwise "download". Visibility is left as the caller set it.
     */
    private static void resetProgressViews(int pkgStatus, Activity activity, ProgressBar progressBar, TextView percent, Button btn) {
        if (pkgStatus == 2) {
            progressBar.setProgress(0);
            percent.setText("% 0");
            btn.setText(activity.getString(R.string.download_status_update));
        } else {
            progressBar.setProgress(0);
            percent.setText("% 0");
            btn.setText(activity.getString(R.string.download_status_download));
        }
    }

    /**
     * Prunes leftover files from the public apps folder and the private .buy folder. Each file is
     * judged by the download row whose final path matches it (see deleteStaleFile), and both
     * folders are created first if missing.
     */
    public static void scanDownloadFolders(Activity activity) {
        File destFolder;
        File buyFolder;
        // Without mounted external storage, both paths fall back to the cache directory, so the
        // same folder is scanned twice.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            destFolder = new File(Environment.getExternalStorageDirectory(), "GigMarket/Apps");
            buyFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/ir.pridarex/files/.buy");
        } else {
            destFolder = activity.getCacheDir();
            buyFolder = activity.getCacheDir();
        }
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        if (!buyFolder.exists()) {
            buyFolder.mkdirs();
        }

        // Public-folder files are pruned only when the save-file-after-download setting is off;
        // the .buy folder is always scanned.
        boolean deleteAuto = SettingDao.getSetting(activity).isSaveFileAfterDownload();
        // an unreadable folder (no storage permission) lists as null: there is nothing to scan
        File[] destFiles = destFolder.listFiles(), buyFiles = buyFolder.listFiles();
        if (!deleteAuto && destFiles != null) {
            for (File destFile : destFiles) {

                try {
                    EventInfo downloadInfo = DownloadDao.getDownloadByDestinationPath(activity, destFile.getAbsolutePath(), GigUtils.getCurrentUserId(activity));
                    deleteStaleFile(activity, destFile, downloadInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (File buyFile : buyFiles != null ? buyFiles : new File[0]) {
            try {
                EventInfo downloadInfo = DownloadDao.getDownloadByDestinationPath(activity, buyFile.getAbsolutePath(), GigUtils.getCurrentUserId(activity));
                deleteStaleFile(activity, buyFile, downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the folder a final file will be moved into. That is the public apps folder unless
     * ratingScore is 1, the .buy folder for ratingScore 1 or a null appInfo, and the cache
     * directory when external storage is not mounted.
     */
    private static void ensureDownloadDirectory(Activity activity, ProductInfo appInfo) {
        String path = (appInfo != null && appInfo.getRatingScore() != 1) ?
                "GigMarket/Apps"
                : "/Android/data/ir.pridarex/files/.buy";
        File folder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory(), path);
        } else {
            folder = activity.getCacheDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Broadcasts a stop request naming the app and the current user, with requestCode under the
     * downloadStatusKey extra; pauseDownload sends 5.
     */
    public static void broadcastStopDownload(Activity activity, ProductInfo appInfo, int requestCode) {
        Intent stopIntent = new Intent("gig.stopDownload.receiver");
        stopIntent.putExtra(Constants.downloadStatusKey, requestCode);
        stopIntent.putExtra(Constants.appIdKey, appInfo.getId());
        stopIntent.putExtra(Constants.userIdKey, GigUtils.getCurrentUserId(activity));
        activity.sendBroadcast(stopIntent);
    }

    /**
     * Starts or resumes a download only when GigUtils allows downloading on the current
     * connection; otherwise it shows a no-network toast. Apps with ratingScore 1 also need a
     * logged-in user, and without one the click does nothing.
     */
    public static void startDownloadIfAllowed(Activity activity, final ProductInfo appInfo, final Button btn) {
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_DOWNLOAD)) {
            if (appInfo == null || appInfo.getRatingScore() == 1) {
                if (activity != null) {
                    if (GigUtils.isUserLoggedIn(activity)) {
                        resumeDownload(activity, appInfo, btn);
                    }
                }
            } else {
                resumeDownload(activity, appInfo, btn);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.No_Network_For_Download), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Marks the row paused (state 3), saves it, then redraws through refreshDownloadState; with no
     * row it only redraws.
     */
    public static void cancelDownload(Activity activity, ProductInfo appInfo
            , ProgressBar progressBar, TextView percent, Button btnStatus) {
        //pause download
        EventInfo downloadInfo = DownloadDao.getDownloadByAppId(activity, appInfo.getId(), GigUtils.getCurrentUserId(activity));
        if (downloadInfo != null) {
            downloadInfo.setPageCount(3);
            DownloadDao.updateDownload(activity, downloadInfo);
        }

        //get download status and change ui if needed
        refreshDownloadState(activity, appInfo, progressBar, percent, btnStatus);
    }

    /**
     * Sets the view for an installed app: bar and percent hidden, and the "run" label. If a row
     * exists, its temp file is deleted, its final file is deleted too when ratingScore is 1, and
     * the row is saved as state 4.
     */
    private static void finishDownloadUi(Activity activity, ProductInfo appInfo,
                                         ProgressBar progressBar, TextView percent,
                                         Button btnStatus, EventInfo downloadInfo) {
        try {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            percent.setText("% 100");
            percent.setVisibility(View.GONE);
            btnStatus.setText(activity.getString(R.string.download_status_run));
            if (downloadInfo != null) {
                // Separate try blocks mean a failed temp delete still lets the final file be
                // handled and the row be saved.
                try {
                    File tempFile = new File(downloadInfo.getToken());
                    if (tempFile.exists()) tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    File appFile = new File(downloadInfo.getScreenName());
                    if (appFile.exists() && appInfo.getRatingScore() == 1) {
                        appFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                downloadInfo.setPageCount(4);
                DownloadDao.updateDownload(activity, downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing row of the same version for a new attempt. Every app-derived field is
     * refreshed, the state goes back to 1, and the row is saved before DownloadStarter is asked to
     * run the queue. retryCount is not touched, because callers only get here when it already
     * equals the app's quantity.
     */
    private static void restartDownload(Activity activity, ProductInfo appInfo, EventInfo downloadInfo, Button btn) {
        downloadInfo.setPageCount(1);
        downloadInfo.setPriority(GigUtils.getDefaultMode(activity));
        downloadInfo.setHeadline(appInfo.getApkUrl());
        downloadInfo.setTypeCode(appInfo.getName());
        downloadInfo.setTagline(appInfo.getIcon());
        downloadInfo.setIconUrl(appInfo.getImageUrl());
        downloadInfo.setDueAt(appInfo.getSize());
        // Both file names append the app's quantity, so each version gets its own temp and final
        // file; ratingScore picks the final folder.
        downloadInfo.setToken(GigUtils.getTempFilePath(activity, appInfo.getApkUrl() + String.valueOf(appInfo.getQuantity())));
        downloadInfo.setScreenName(GigUtils.getDownloadFilePath(activity, appInfo.getFileName() + String.valueOf(appInfo.getQuantity()), appInfo.getRatingScore()));
        // The current time in milliseconds, stored as text.
        downloadInfo.setLocale(String.valueOf(System.currentTimeMillis()));

        // A running DownloadService means this row waits behind others, so the label says so;
        // otherwise the label shows "init" with an animation.
        if (GigUtils.isServiceRunning(activity, DownloadService.class)) {
            btn.setText(activity.getString(R.string.download_status_wait_in_queue));
        } else {
            btn.setText(activity.getString(R.string.download_status_init));
            ViewAnimator.startRestoreAnimation(activity, btn, R.anim.load_animaton_for_favorite_icon);
        }

        DownloadDao.updateDownload(activity, downloadInfo);
        DownloadStarter.startIfNeeded(activity, GigUtils.getCurrentUserId(activity));
    }

    /**
     * A file whose path matches no row (null downloadInfo) is deleted as well. Delete failures are
     * printed and ignored.
     */
    private static void deleteStaleFile(Activity activity, File destFile, EventInfo downloadInfo) {
        boolean delete = true;

        // only files of installed, up-to-date packages are removed
        if (downloadInfo != null) {
            // The package is checked against the row's stored name and version (typeCode,
            // retryCount), not against current app info.
            int pkgStatus = GigUtils.getPackageStatus(activity, downloadInfo.getTypeCode(), downloadInfo.getRetryCount());
            if (pkgStatus == 2)
                delete = false;
            else if (pkgStatus == 3) {
                delete = false;
            } else if (pkgStatus != 1) {
                delete = false;
            }
        }

        if (delete) {
            try {
                destFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the package's launcher activity; packages without one are ignored.
     */
    public static void launchApp(Activity activity, String pkg) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launchIntent != null) activity.startActivity(launchIntent);
    }

    /**
     * For a row of an older version, deletes its temp file and shows a fresh start. The row itself
     * stays until resumeDownload replaces it.
     */
    private static void removePartialFile(EventInfo downloadInfo, Activity activity, int pkgStatus, ProgressBar progressBar, TextView percent, Button btn) {
        File tempFile = new File(downloadInfo.getToken());
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetProgressViews(pkgStatus, activity, progressBar, percent, btn);
    }

    /**
     * For a row whose temp file exists, shows the file's size as a percent of dueAt, together with
     * the state label.
     */
    private static void updateDownloadProgress(EventInfo downloadInfo, Activity activity,
                                               ProductInfo appInfo, int pkgStatus,
                                               ProgressBar progressBar, TextView percent,
                                               Button btn, File tempFile) {
        // A row left at state 2 with no service running is stale. The service is started and the
        // in-memory row is switched to 5 so the label matches; the change is not saved here.
        if (!GigUtils.isServiceRunning(activity, DownloadService.class) && downloadInfo.getPageCount() == 2) {
            GigUtils.startDownloadServiceIfNeeded(activity);
            downloadInfo.setPageCount(5);
        }

        btn.setText(GigUtils.getDownloadStatusText(activity, downloadInfo.getPageCount()));
        // For example, a 5,242,880-byte temp file of a 10,485,760-byte download shows 50.
        progressBar.setProgress((int) (tempFile.length() * 1f / downloadInfo.getDueAt() * 100f));
        progressBar.setVisibility(View.VISIBLE);
        percent.setText("%" + String.valueOf((int) (tempFile.length() * 1f / downloadInfo.getDueAt() * 100f)));
        percent.setVisibility(View.VISIBLE);

        // If a completed row's temp file is full size but its final file is missing, the temp file
        // is renamed into place after its folder is created.
        if (downloadInfo.getPageCount() == 4) {
            File file = new File(downloadInfo.getScreenName());
            if (tempFile.length() == downloadInfo.getDueAt() && !file.exists()) {
                ensureDownloadDirectory(activity, appInfo);
                tempFile.renameTo(file);
            }
        }
    }

    /**
     * Stops a row stuck at state 2 whose temp file is gone. It asks a running service to stop the
     * row, saves state 5 and shows a fresh start.
     */
    private static void pauseDownload(EventInfo downloadInfo, Activity activity, ProductInfo appInfo,
                                      int pkgStatus, ProgressBar progressBar, TextView percent, TextView btnStatus) {
        if (GigUtils.isServiceRunning(activity, DownloadService.class)) {
            broadcastStopDownload(activity, appInfo, 5);
        }
        //update db
        downloadInfo.setPageCount(5);
        DownloadDao.updateDownload(activity, downloadInfo);
        if (pkgStatus == 2) {
            progressBar.setProgress(0);
            percent.setText("% 0");
            btnStatus.setText(activity.getString(R.string.download_status_update));
        } else {
            btnStatus.setText(activity.getString(R.string.download_status_download));
            progressBar.setProgress(0);
            percent.setText("% 0");
        }

        // If this row is the one recorded as current, the record is cleared first. Either way,
        // DownloadStarter is asked to start whatever is queued next.
        if (DownloadIdDao.getDownloadId(activity) == downloadInfo.getCreatedAt()) {
            DownloadIdDao.clearDownloadIds(activity);
            DownloadStarter.startIfNeeded(activity, GigUtils.getCurrentUserId(activity));
        } else
            DownloadStarter.startIfNeeded(activity, GigUtils.getCurrentUserId(activity));

    }

    /**
     * Returns true when the final file for this app's version exists with exactly the expected
     * size; the path is built from appInfo rather than from the row.
     */
    private static boolean isDownloadComplete(Activity activity, ProductInfo appInfo, EventInfo downloadInfo) {
        String destFileName = GigUtils.getDownloadFilePath(activity, appInfo.getFileName() + String.valueOf(appInfo.getQuantity()), appInfo.getRatingScore());
        File destFile = new File(destFileName);
        return destFile.exists() && destFile.length() == appInfo.getSize();
    }

    /**
     * Redraws the three views for one app. Checks run in this order: installed package, no row,
     * row of another version, temp file present, then the row state. The first check that matches
     * decides.
     */
    public static void refreshDownloadState(Activity activity, ProductInfo appInfo
            , ProgressBar progressBar, TextView percent, Button btnStatus) {
        // The views are hidden first, so only branches that show progress leave them visible. A
        // row in state 5 or any unlisted state leaves them hidden with their old text.
        progressBar.setVisibility(View.GONE);
        percent.setVisibility(View.GONE);

        //get download
        EventInfo dbDownload = DownloadDao.getDownloadByAppId(activity, appInfo.getId(), GigUtils.getCurrentUserId(activity));

        // The version is appInfo.getQuantity(), the same value each row stores as retryCount.
        // Status 1 means installed, and 2 leads to "update" labels.
        int pkgStatus = GigUtils.getPackageStatus(activity, appInfo.getName(), appInfo.getQuantity());

        //if there is the app in the device
        if (pkgStatus == 1) {//app is installed change to download complete
            finishDownloadUi(activity, appInfo, progressBar, percent, btnStatus, dbDownload);
            return;
        } else if (dbDownload == null) {//no entry in database
            resetProgressViews(pkgStatus, activity, progressBar, percent, btnStatus);
            return;
        } else if (dbDownload.getRetryCount() != appInfo.getQuantity()) {//outDate file
            removePartialFile(dbDownload, activity, pkgStatus, progressBar, percent, btnStatus);
            return;
        }

        File tempFile = new File(dbDownload.getToken());//if there is the file
        if (tempFile.exists()) {
            updateDownloadProgress(dbDownload, activity, appInfo, pkgStatus, progressBar, percent, btnStatus, tempFile);
        } else if (dbDownload.getPageCount() == 1) {//no file. maybe download is paused
            showQueuedStatus(dbDownload, activity, pkgStatus, progressBar, percent, btnStatus);
        } else if (dbDownload.getPageCount() == 2) {
            pauseDownload(dbDownload, activity, appInfo, pkgStatus, progressBar, percent, btnStatus);
        } else if (dbDownload.getPageCount() == 3) {
            showPausedStatus(dbDownload, activity, pkgStatus, progressBar, percent, btnStatus);
        } else if (dbDownload.getPageCount() == 4) {//is downloadComplete but isn't installed
            showCompletedStatus(dbDownload, activity, pkgStatus, progressBar, percent, btnStatus);
        }
    }

    /**
     * Shows the state label for a queued row that has no temp file yet, with an empty bar.
     */
    private static void showQueuedStatus(EventInfo dbDownload, Activity activity, int pkgStatus, ProgressBar progressBar, TextView percent, Button btn) {
        btn.setText(GigUtils.getDownloadStatusText(activity, dbDownload.getPageCount()));
        progressBar.setProgress(0);
        percent.setText("% 0");
    }

    /**
     * Hands the row's final path, package name and URL to GigUtils.installDownloadedFile. It
     * returns false and does nothing when no row exists.
     */
    public static boolean openDownloadedFile(Activity activity, ProductInfo appInfo, Button btn) {
        EventInfo dbDownload = DownloadDao.getDownloadByAppId(activity, appInfo.getId(), GigUtils.getCurrentUserId(activity));
        if (dbDownload != null) {
            GigUtils.installDownloadedFile(activity, dbDownload.getScreenName(), dbDownload.getTypeCode(), dbDownload.getHeadline());
            return true;
        }
        return false;
    }

    /**
     * Entry point for the download button. With no row, it creates one. With the same version, it
     * installs if the final file is complete and restarts the row otherwise. With another version,
     * it deletes both files and the row, then creates a fresh row.
     */
    public static void resumeDownload(Activity activity, ProductInfo appInfo, Button btnStatus) {
        EventInfo downloadInfo = DownloadDao.getDownloadByAppId(activity, appInfo.getId(), GigUtils.getCurrentUserId(activity));
        if (downloadInfo == null) {
            createNewDownload(activity, appInfo, btnStatus);
        } else {
            if (appInfo.getQuantity() == downloadInfo.getRetryCount()) {
                if (isDownloadComplete(activity, appInfo, downloadInfo)) {
                    openDownloadedFile(activity, appInfo, btnStatus);
                } else {
                    restartDownload(activity, appInfo, downloadInfo, btnStatus);
                }
            } else {
                try {
                    File file = new File(downloadInfo.getToken());
                    File destFile = new File(downloadInfo.getScreenName());
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (destFile != null && destFile.exists()) {
                            destFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The old row is removed before the new one is inserted, so lookups by app id find
                // only the new row.
                DownloadDao.deleteDownload(activity, downloadInfo.getCreatedAt());

                createNewDownload(activity, appInfo, btnStatus);
            }
        }
    }

    /**
     * For a paused row without a temp file, shows the fresh-start view and clears the
     * current-download record if it points at this row.
     */
    private static void showPausedStatus(EventInfo dbDownload, Activity activity
            , int pkgStatus, ProgressBar progressBar, TextView percent, Button btn) {
        if (pkgStatus == 2) {
            progressBar.setProgress(0);
            percent.setText("% 0");
            btn.setText(activity.getString(R.string.download_status_update));
        } else {
            btn.setText(activity.getString(R.string.download_status_download));
            progressBar.setProgress(0);
            percent.setText("% 0");
        }

        if (DownloadIdDao.getDownloadId(activity) == dbDownload.getCreatedAt()) {
            DownloadIdDao.clearDownloadIds(activity);
        }
    }

    /**
     * Builds a row from appInfo. startAt holds the user id, endAt the app id, typeCode the package
     * name, headline the APK URL, dueAt the size, retryCount the version, token the temp path and
     * screenName the final path.
     */
    private static void createNewDownload(Activity activity, ProductInfo appInfo, Button btnStatus) {

        EventInfo dbDownload = new EventInfo();
        dbDownload.setPriority(GigUtils.getDefaultMode(activity));
        dbDownload.setStartAt(GigUtils.getCurrentUserId(activity));//user id
        dbDownload.setEndAt(appInfo.getId());//app id
        dbDownload.setTypeCode(appInfo.getName());
        dbDownload.setHeadline(appInfo.getApkUrl());
        dbDownload.setTagline(appInfo.getIcon());
        dbDownload.setIconUrl(appInfo.getImageUrl());
        dbDownload.setDueAt(appInfo.getSize());
        dbDownload.setRetryCount(appInfo.getQuantity());
        dbDownload.setToken(GigUtils.getTempFilePath(activity, appInfo.getApkUrl() + String.valueOf(appInfo.getQuantity())));
        dbDownload.setScreenName(GigUtils.getDownloadFilePath(activity, appInfo.getFileName() + String.valueOf(appInfo.getQuantity()), appInfo.getRatingScore()));
        dbDownload.setPageCount(1);
        dbDownload.setLocale(String.valueOf(System.currentTimeMillis()));

        // A full-size final file already on disk skips downloading: the row is stored as complete
        // and the installer is opened.
        if (isDownloadComplete(activity, appInfo, dbDownload)) {
            dbDownload.setPageCount(4);
            btnStatus.setText(activity.getString(R.string.download_status_setup));
            File temp = new File(dbDownload.getToken());
            try {
                if (temp != null && temp.exists()) {
                    temp.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadDao.insertDownload(activity, dbDownload);
            openDownloadedFile(activity, appInfo, btnStatus);
        } else {
            // Otherwise, any leftover temp or final file is deleted so the download starts from
            // byte zero, and the row is queued as state 1.
            try {
                File temp = new File(dbDownload.getToken());
                File appFile = new File(dbDownload.getScreenName());
                try {
                    if (temp != null && temp.exists()) {
                        temp.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (appFile != null && appFile.exists()) {
                        appFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GigUtils.isServiceRunning(activity, DownloadService.class)) {
                btnStatus.setText(activity.getString(R.string.download_status_wait_in_queue));
            } else {
                btnStatus.setText(activity.getString(R.string.download_status_init));
                ViewAnimator.startRestoreAnimation(activity, btnStatus, R.anim.load_animaton_for_favorite_icon);
            }
            DownloadDao.insertDownload(activity, dbDownload);
            DownloadStarter.startIfNeeded(activity, GigUtils.getCurrentUserId(activity));
        }
    }

    /**
     * For a completed row with no temp file, shows 100% and "setup" if the final file is still
     * there. If the file was removed, the view falls back to a fresh start while the row stays at
     * state 4.
     */
    private static void showCompletedStatus(EventInfo dbDownload, Activity activity
            , int pkgStatus, ProgressBar progressBar, TextView percent, Button btnStatus) {
        //check if file downloaded formerly exist
        File destFile = new File(dbDownload.getScreenName());
        if (destFile.exists()) {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.VISIBLE);
            percent.setText("% 100");
            percent.setVisibility(View.VISIBLE);
            btnStatus.setText(activity.getString(R.string.download_status_setup));
        } else {
            if (pkgStatus == 2) {
                progressBar.setProgress(0);
                percent.setText("% 0");
                btnStatus.setText(activity.getString(R.string.download_status_update));
            } else {
                btnStatus.setText(activity.getString(R.string.download_status_download));
                progressBar.setProgress(0);
                percent.setText("% 0");
            }
        }
    }

    /**
     * Reports a download to the server through PlusDownloadTask when the connection allows list
     * loading. This object is set as the callback so failures can be retried.
     */
    public void reportDownload(Context context, long userId, String token, long appId, String pkgName, int tryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            // isUpdate is true when the package is already installed.
            boolean isUpdate = GigUtils.getPackageInfoOrNull(context, pkgName) != null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            PlusDownloadTask plusDownloadTask = new PlusDownloadTask();
            plusDownloadTask.setup(context, appId, userId, token, isUpdate, imei, pkgName, tryCount);
            plusDownloadTask.callback = this;
            plusDownloadTask.execute("");
        }
    }

    /**
     * A null result counts as a failed call and is resent while tryCount is below 20; true or
     * false ends the exchange. tryCount is passed through unchanged here.
     */
    @Override
    public void onDownloadReported(Boolean result, int tryCount, Context context, long userId, String token, long appId, boolean
            isUpdate, String pkgName) {
        if (result == null && tryCount < 20) {
            reportDownload(context, userId, token, appId, pkgName, tryCount);
        }
    }
}
