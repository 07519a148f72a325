/*
 * Cancel handler for the edit-profile dialog that reopens the edit gate and closes the dialog it
 * was built with.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

/**
 * Sets userInfoIdle to true, so EditAccountClickListener can open the profile dialog again.
 */
class EditProfileCancelListener implements View.OnClickListener {
    /**
     * The dialog given at construction. It can differ from the fragment's editProfileDialog once
     * EditAccountClickListener has replaced that reference.
     */
    private final Dialog dialog;
    final UserAccountFragment owner;

    EditProfileCancelListener(UserAccountFragment fragment, Dialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        try {
            owner.userInfoIdle = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog closes even if setting the flag throws.
        this.dialog.dismiss();
    }
}
