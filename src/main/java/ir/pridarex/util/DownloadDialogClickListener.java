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
            new FileDownloader(activity, downloadInfo.getCursor(), downloadInfo.getNextToken(), downloadInfo.getOffset()).start();
        }
        // A page size of 0 only closes the dialog. Any other size closes it and finishes the whole
        // activity.
        if (downloadInfo.getPageSize() == 0)
            dialog.dismiss();
        else {
            dialog.dismiss();
            activity.finish();
        }
    }
}
