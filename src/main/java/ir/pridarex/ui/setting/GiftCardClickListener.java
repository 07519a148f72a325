/*
 * Click handler that checks the login state through GigUtils on every click and then asks the
 * owning fragment to show its gift card dialog.
 */
package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.util.GigUtils;

/**
 * Opens the gift card dialog, but only for a logged-in user.
 */
class GiftCardClickListener implements View.OnClickListener {
    final UserAccountFragment owner;

    GiftCardClickListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View v) {
        // When no user is logged in, the click does nothing at all.
        if (GigUtils.isUserLoggedIn(owner.activity)) {
            owner.showGiftCardDialog();
        }
    }
}
