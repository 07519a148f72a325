/*
 * Click handler that finishes the registration activity; nothing is checked here before it closes.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Closes the registration screen.
 */
class RegistrationCancelListener implements View.OnClickListener {
    final UserRegistration owner;

    RegistrationCancelListener(UserRegistration userRegistration) {
        this.owner = userRegistration;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
