/*
 * Validates the two password fields on click and, only when both checks pass, hides the keyboard
 * for each field and starts the email step-3 request with the stored username and token; each
 * failed check shows a long toast and returns without a request.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

/**
 * Checks a new password and its confirmation, then passes username, token and password to
 * retryEmailStep3Request.
 */
class NewPasswordListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final EditText newPassInput;
    private final EditText confirmInput;
    private final String token;
    private final String username;

    NewPasswordListener(LoginInterface loginInterface, EditText newPassInput, EditText confirmInput, String username, String token) {
        loginScreen = loginInterface;
        this.newPassInput = newPassInput;
        this.confirmInput = confirmInput;
        this.username = username;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        // Length is checked first, so a short password reports the short-password message even if
        // the confirmation also differs; for example "abc12" (5 characters) fails and "abc123" (6)
        // passes.
        if (newPassInput.getText().toString().length() < 6) {
            Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.change_password_short_pass), Toast.LENGTH_LONG).show();
            return;
        }
        // String.equals compares exactly and case-sensitively, so "Abc123" against "abc123" counts
        // as a mismatch and shows the wrong-new-password message.
        if (!newPassInput.getText().toString().equals(
                confirmInput.getText().toString())) {
            Toast.makeText(loginScreen.context,
                    loginScreen.context.getString(R.string.change_password_wrong_new_pass), Toast.LENGTH_LONG).show();
            return;
        }
        loginScreen.hideKeyboard(newPassInput);
        loginScreen.hideKeyboard(confirmInput);
        // The password text is read from the field again here, and 0 is passed as the last
        // argument, as the other listeners in this package do for their first request.
        loginScreen.retryEmailStep3Request(
                username,
                token,
                newPassInput.getText().toString(),
                0);
        return;
    }
}
