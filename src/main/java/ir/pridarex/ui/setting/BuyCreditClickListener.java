/*
 * Click handler that hands every click to the owning account fragment's resetAndLoadCharges, with
 * no checks of its own.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Clears and reloads the owner's charge data.
 */
class BuyCreditClickListener implements View.OnClickListener {
    final UserAccountFragment owner;

    BuyCreditClickListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        owner.resetAndLoadCharges();
    }
}
