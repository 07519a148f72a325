/*
 * Dismisses the dialog captured at construction on each click of the view it is attached to.
 */
package ir.pridarex.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dismiss dialog.
 */
class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
