/*
 * Log-out handler that deletes the stored account row of the current user, refreshes the main menu
 * and closes the hosting activity.
 */
package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.database.UserAccountTable;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.GigUtils;

class ExitAccountClickListener implements View.OnClickListener {
    final UserAccountFragment owner;

    ExitAccountClickListener(UserAccountFragment fragment) {
        this.owner = fragment;
    }

    /**
     * The account row is deleted first so that refreshMenu sees the logged-out state. The activity
     * closes last.
     */
    public void onClick(View view) {
        // The user id is looked up at click time, so the account removed is the one that is
        // current when the button is pressed.
        UserAccountTable.deleteAccount(owner.activity, GigUtils.getCurrentUserId(owner.activity));
        MainActivity.refreshMenu();
        owner.activity.finish();
    }
}
