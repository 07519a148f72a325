/*
 * Click listener that opens the delete-history dialog, reading the list, activity and dialog
 * through Download's static fields.
 */
package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.util.GigUtils;

class DownloadDialogListener implements View.OnClickListener {
    final Download owner;

    DownloadDialogListener(Download download) {
        this.owner = download;
    }

    public void onClick(View view) {
        // A null or empty list does nothing, so the dialog opens only while at least one entry is
        // listed.
        if (Download.downloadList != null && Download.downloadList.size() > 0) {
            Download.alertDialog = GigUtils.createDeleteHistoryDialog(Download.activity, -1L);
            Download.alertDialog.show();
        }
    }
}
