/*
 * Cancel handler for the gift card dialog that reads the dialog from the owning fragment at click
 * time rather than holding its own reference.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Closes the gift card dialog held by the owner.
 */
class GiftCardCancelListener implements View.OnClickListener {
    final UserAccountFragment owner;

    GiftCardCancelListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        // Assumes giftCardDialog was already created before this listener can fire.
        owner.giftCardDialog.dismiss();
    }
}
