/*
 * Runs the same two password checks on click and, when both pass, hides the keyboard for both
 * fields and starts the mobile step-3 request with the stored username and token; a failed check
 * shows a long toast and stops.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

/**
 * Same checks as NewPasswordListener, but a valid pair goes to retryMobileStep3Request instead.
 */
class ResetPasswordListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final EditText newPassInput;
    private final EditText confirmInput;
    private final String token;
    private final String username;

    ResetPasswordListener(LoginInterface loginInterface, EditText newPassInput, EditText confirmInput, String username, String token) {
        loginScreen = loginInterface;
        this.newPassInput = newPassInput;
        this.confirmInput = confirmInput;
        this.username = username;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        // A password shorter than 6 characters is rejected before the fields are compared, so
        // "12345" reports the short-password message whatever the confirmation holds.
        if (newPassInput.getText().toString().length() < 6) {
            Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.change_password_short_pass), Toast.LENGTH_LONG).show();
            return;
        }
        // The match is exact and case-sensitive, so any difference between the two fields,
        // including letter case, shows the wrong-new-password message.
        if (!newPassInput.getText().toString().equals(
                confirmInput.getText().toString())) {
            Toast.makeText(loginScreen.context,
                    loginScreen.context.getString(R.string.change_password_wrong_new_pass), Toast.LENGTH_LONG).show();
            return;
        }
        loginScreen.hideKeyboard(newPassInput);
        loginScreen.hideKeyboard(confirmInput);
        // Only the new password field's text is sent; the confirmation served only for the check
        // above, and 0 is passed as the final argument.
        loginScreen.retryMobileStep3Request(username, token,
                newPassInput.getText().toString(), 0);
        return;
    }
}
