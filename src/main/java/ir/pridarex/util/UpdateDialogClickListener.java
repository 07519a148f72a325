/*
 * Confirm handler for the update dialog. With active downloads, it stops them all through
 * GigUtils, passing along the item list and action button; otherwise it starts updates through
 * Update. Either way, the dialog is then dismissed.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import ir.pridarex.ui.setting.Update;

import java.util.ArrayList;

class UpdateDialogClickListener implements View.OnClickListener {
    private final boolean hasActiveDownloads;

    private final Activity activity;

    private final ArrayList items;

    private final ImageButton actionButton;

    private final Dialog dialog;

    UpdateDialogClickListener(boolean hasActiveDownloads, Activity activity, ArrayList items, ImageButton actionButton, Dialog dialog) {
        this.hasActiveDownloads = hasActiveDownloads;
        this.activity = activity;
        this.items = items;
        this.actionButton = actionButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The choice is fixed when the listener is built and is not checked again at click time.
        if (hasActiveDownloads) {
            GigUtils.stopAllDownloads(activity, items, actionButton);
        } else {
            Update.startUpdates();
        }

        dialog.dismiss();
    }

}
