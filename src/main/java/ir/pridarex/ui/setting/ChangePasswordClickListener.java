/*
 * Opens the change-password dialog of the owning UserAccountFragment on click, but only while its
 * passwordIdle flag is set.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {

    final UserAccountFragment owner;

    ChangePasswordClickListener(UserAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // While passwordIdle is false a click does nothing.
        if (owner.passwordIdle) {
            owner.changePasswordDialog = owner
                    .createChangePasswordDialog(owner.activity);
            owner.changePasswordDialog.show();
        }
    }

}
