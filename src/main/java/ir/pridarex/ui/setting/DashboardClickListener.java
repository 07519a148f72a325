package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Each click calls access$300 on the owner with true and 0.
 */
class DashboardClickListener implements android.view.View.OnClickListener {

    final UserAccountFragment owner;

    DashboardClickListener(UserAccountFragment tmp) {
        owner = tmp;
    }

    @Override
    public void onClick(View v) {
        UserAccountFragment.access$300(owner, true, 0);
    }
}
