/*
 * Cancel button handler for the change-password dialog that marks the owning fragment's password
 * flow idle and closes the dialog it was given.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that clears the password flow and closes the dialog it was built with.
 */
class ChangePasswordCancelListener implements View.OnClickListener {
    /**
     * The dialog passed at construction; onClick dismisses this instance, not any dialog reference
     * the fragment holds.
     */
    private final Dialog dialog;
    final UserAccountFragment owner;

    ChangePasswordCancelListener(UserAccountFragment fragment, Dialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        try {
            // Sets passwordIdle back to true. The dialog is dismissed even if this assignment
            // throws.
            owner.passwordIdle = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.dismiss();
    }
}
