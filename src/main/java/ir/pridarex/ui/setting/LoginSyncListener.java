/*
 * Ties a view click to its LoginInterface owner, which ends through finishWithResult; the listener
 * keeps no state of its own.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Runs finishWithResult with both flags false.
 */
class LoginSyncListener implements View.OnClickListener {
    final LoginInterface owner;

    LoginSyncListener(LoginInterface loginInterface) {
        this.owner = loginInterface;
    }

    public void onClick(View view) {
        owner.finishWithResult(false, false);
    }
}
