/*
 * Logout click handler: deletes the current user's account row, refreshes the main menu, then
 * closes the owner's activity.
 */
package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.database.UserAccountTable;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.GigUtils;

class UserAccountLogoutListener implements View.OnClickListener {
    final UserAccountMain owner;

    UserAccountLogoutListener(UserAccountMain userAccountMain) {
        this.owner = userAccountMain;
    }

    public void onClick(View view) {
        try {
            UserAccountTable.deleteAccount(owner.activity, GigUtils.getCurrentUserId(owner.activity));
            MainActivity.refreshMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish is outside the try, so the screen closes even when deleting the account or
        // refreshing the menu throws.
        owner.activity.finish();
    }
}
