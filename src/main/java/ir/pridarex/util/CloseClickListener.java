/*
 * Click handler that only dismisses the dialog it was built with, whatever view was clicked.
 */
package ir.pridarex.util;

import android.app.Dialog;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
    private final Dialog dialog;

    CloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
