/*
 * Click handler that opens the AppDetail screen for a fixed app id and title with the comment
 * dialog turned off. It then dismisses the dialog it was given, only after startActivity has
 * returned.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.appdetail.AppDetail;

class QrReaderClickListener implements View.OnClickListener {
    private final Activity activity;

    private final Dialog dialog;

    QrReaderClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AppDetail.class);
        intent.putExtra(Constants.appIdKey, 153L);
        intent.putExtra(Constants.appTitleKey, "Barcode Scanner");
        intent.putExtra(Constants.showCommentDialogKey, false);
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
