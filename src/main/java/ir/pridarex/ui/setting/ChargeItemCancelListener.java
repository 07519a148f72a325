/*
 * Cancel handler for a charge-item dialog that dismisses the dialog instance handed to its
 * constructor.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

/**
 * Closes only the given dialog. The owner is kept but not used here.
 */
class ChargeItemCancelListener implements View.OnClickListener {
    /**
     * Held from construction, so the dialog that shows the button is the one that gets closed.
     */
    private final Dialog dialog;
    final UserAccountFragment owner;

    ChargeItemCancelListener(UserAccountFragment fragment, Dialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
