/*
 * Closes AppDetail's buy dialog when the back key is pressed.
 */
package ir.pridarex.ui.appdetail;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final AppDetail appDetail;

    DialogBackKeyListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.appDetail.buyDialog.dismiss();
        }
        // Returning true marks every key as handled, back or not, so the dialog's own key handling
        // never runs.
        return true;
    }
}
