/*
 * Click handler for the edit-account control that builds the profile dialog from the owning
 * fragment's activity and shows it.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Opens a new edit-profile dialog on each click, but only when userInfoIdle is true.
 */
class EditAccountClickListener implements View.OnClickListener {
    final UserAccountFragment owner;

    EditAccountClickListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        // When userInfoIdle is false the click is ignored; EditProfileCancelListener sets it back
        // to true.
        if (owner.userInfoIdle) {
            // A fresh dialog replaces the previous reference in editProfileDialog.
            owner.editProfileDialog = owner.createEditProfileDialog(owner.activity);
            owner.editProfileDialog.show();
        }
    }
}
