package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Clears and reloads the owner's charge data.
 */
class ReloadClickListener implements View.OnClickListener {
    final UserAccountFragment owner;

    ReloadClickListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        owner.resetAndLoadCharges();
    }
}
