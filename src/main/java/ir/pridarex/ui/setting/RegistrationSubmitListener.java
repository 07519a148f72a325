/*
 * Submit handler for the registration screen that gates each request on the screen's canRegister
 * flag and its validateInput check.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class RegistrationSubmitListener implements View.OnClickListener {
    final UserRegistration owner;

    RegistrationSubmitListener(UserRegistration userRegistration) {
        this.owner = userRegistration;
    }

    public void onClick(View view) {
        // A submit goes out only when canRegister is set and the input passes validation. The
        // count starts at 0.
        if (owner.canRegister && owner.validateInput()) {
            // The keyboard is hidden before the request starts.
            owner.hideKeyboard();
            owner.registerUser(0);
        }
    }
}
