package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import ir.pridarex.download.FileDownloader;
import ir.pridarex.model.PageCursor;

/**
 * Dialog button click handler that starts the list download.
 */
class DownloadDialogClickListener implements View.OnClickListener {
    private final Activity activity;
    private final PageCursor downloadInfo;
    private final Dialog dialog;

    DownloadDialogClickListener(Activity activity, PageCursor downloadInfo, Dialog dialog) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The preference is saved before the check, so it stays true even when no download starts.
        GigUtils.saveBooleanPreference(activity, Constants.downloadKey, true);
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            new FileDownloader(activity, downloadInfo.getLink(), downloadInfo.getFilePath(), downloadInfo.getSize()).start();
        }
        // The dialog is closed first. A page size other than 0 then finishes the whole activity.
        dialog.dismiss();
        if (downloadInfo.getForce() != 0)
            activity.finish();
    }
}
