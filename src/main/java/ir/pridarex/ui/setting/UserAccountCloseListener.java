/*
 * Click listener that closes the activity held by its UserAccountMain owner, reached through the
 * owner's activity field.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class UserAccountCloseListener implements View.OnClickListener {
    final UserAccountMain owner;

    UserAccountCloseListener(UserAccountMain userAccountMain) {
        this.owner = userAccountMain;
    }

    public void onClick(View view) {
        owner.activity.finish();
    }
}
