/*
 * Click handler for a delete dialog. It removes one download row of the current user, or all of
 * them when the id is -1, then refreshes the Download list and closes the dialog. Rows in state 2
 * are never deleted.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.model.EventInfo;
import ir.pridarex.ui.setting.Download;

import java.util.ArrayList;

class DeleteClickListener implements View.OnClickListener {
    private final long downloadId;

    private final Activity activity;

    private final Dialog dialog;

    DeleteClickListener(long downloadId, Activity activity, Dialog dialog) {
        this.downloadId = downloadId;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (downloadId == -1) {//delete all: all but not running

            ArrayList<EventInfo> downloads = (ArrayList<EventInfo>) DownloadDao.getDownloadsByUser(activity, GigUtils.getCurrentUserId(activity));
            for (EventInfo info : downloads) {
                // State 2 marks a running download; in the bulk case those rows are skipped
                // without a message.
                if (info.getPageCount() != 2) {
                    // deleteDownload takes the row's created-at key rather than the app id, so the
                    // looked-up row supplies it.
                    DownloadDao.deleteDownload(activity, info.getCreatedAt());
                }
            }
        } else {
            EventInfo tobeDeletedDownload = DownloadDao.getDownloadByAppId(activity, downloadId, GigUtils.getCurrentUserId(activity));
            if (tobeDeletedDownload != null) {
                if (tobeDeletedDownload.getPageCount() != 2) {
                    DownloadDao.deleteDownload(activity, tobeDeletedDownload.getCreatedAt());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.download_cannot_delete_running_download), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.download_error_in_delete), Toast.LENGTH_LONG).show();
            }
        }
        // The refresh and dismiss run on every path, including after an error toast.
        Download.refreshList();
        dialog.dismiss();
    }
}
