/*
 * Runnable that launches an external barcode scanner through the zxing SCAN intent action, and
 * falls back to the app's own QR reader dialog when no installed app handles that action.
 */
package ir.pridarex.ui.tabs;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import ir.pridarex.util.GigUtils;

class StartQrScanRunnable implements Runnable {

    final MainActivity activity;
    StartQrScanRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Starts the barcode scanner for request code 0; handleScanResult hides the wait dialog
        // when it returns. Without a scanner the wait dialog is hidden and the QR reader dialog shown.
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // Request code 0 identifies this scan's answer when it returns in the activity's
            // result callback.
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException ex) {
            activity.hideProgress();
            activity.scanDialog = GigUtils.createQrReaderDialog(activity);
            activity.scanDialog.show();
        }
    }
}
