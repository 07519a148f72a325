/*
 * Dismisses whichever dialog was passed in at construction when the view is clicked. One class can
 * therefore close any dialog it is attached to.
 */
package ir.pridarex.ui.appdetail;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final AppDetail appDetail;
    private final Dialog dialog;

    DialogDismissClickListener(final AppDetail appDetail, final Dialog dialog) {
        this.appDetail = appDetail;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
