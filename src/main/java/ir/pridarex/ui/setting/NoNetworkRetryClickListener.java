/*
 * Retry button handler for the account screen's no-network view that asks the owning fragment to
 * load the user info again.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Each click calls loadUserInfo on the owner with true and 0.
 */
class NoNetworkRetryClickListener implements android.view.View.OnClickListener {

    final UserAccountFragment owner;

    NoNetworkRetryClickListener(UserAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.loadUserInfo(true, 0);
    }
}
