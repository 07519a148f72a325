/*
 * Click listener that dismisses the dialog given at construction whenever its view is clicked.
 */
package ir.pridarex.util;

import android.app.Dialog;
import android.view.View;

/**
 * Close dialog button handler.
 */
class DialogCloseListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
