/*
 * Click listener bound to one AdminNotificationMessage; a click on the attached view finishes that
 * screen, with no other state or checks.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class AdminNotificationCloseListener implements View.OnClickListener {
    final AdminNotificationMessage owner;

    AdminNotificationCloseListener(AdminNotificationMessage adminNotificationMessage) {
        this.owner = adminNotificationMessage;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
