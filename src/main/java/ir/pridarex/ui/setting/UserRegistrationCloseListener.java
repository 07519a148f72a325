package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Closes the registration screen.
 */
class UserRegistrationCloseListener implements View.OnClickListener {
    final UserRegistration owner;

    UserRegistrationCloseListener(UserRegistration userRegistration) {
        this.owner = userRegistration;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
