/*
 * Routes a user identifier to one of two step-1 requests: input made only of digits goes to
 * retryMobileStep1Request, and anything else must look like an email and goes to
 * retryEmailStep1Request. Each rejected input shows a long toast and returns without starting a
 * request.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

class UserIdSubmitListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final EditText userInput;

    UserIdSubmitListener(LoginInterface loginInterface, EditText userInput) {
        loginScreen = loginInterface;
        this.userInput = userInput;
    }

    @Override
    public void onClick(View view) {
        // Empty input is caught first, before the digit scan, which would otherwise treat an empty
        // string as all digits.
        if (userInput.getText().toString().length() == 0) {
            Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.forgot_password_empty_user_name), Toast.LENGTH_LONG).show();
            return;
        }
        char chars[] = userInput.getText().toString().toCharArray();
        Boolean allDigits = true;
        // The loop does not stop at the first non-digit, so every character is checked;
        // Character.isDigit also accepts non-ASCII digit characters.
        for (char ch : chars) {
            if (!Character.isDigit(Character.valueOf(ch))) {
                allDigits = false;
            }
        }
        if (allDigits.booleanValue()) {
            // An all-digit value needs at least 11 characters: "1234567890" (10) shows the tel
            // error, while an 11-digit value is sent.
            if (userInput
                    .getText().toString().length() < 11) {
                Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.register_interface_error_tel), Toast.LENGTH_LONG).show();
                return;
            }
            loginScreen.hideKeyboard(userInput);
            loginScreen
                    .retryMobileStep1Request(userInput.getText().toString(), 0);
            return;
        }
        // The email check only requires an "@" and a "." somewhere, in any order, so "a.b@c"
        // passes and "user@host" is rejected.
        if (!userInput.getText().toString().contains("@")
                || !userInput.getText().toString().contains(".")) {
            Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.login_interface_error_user), Toast.LENGTH_LONG).show();
            return;
        }
        loginScreen.hideKeyboard(userInput);
        loginScreen
                .retryEmailStep1Request(userInput.getText().toString(), 0);
        return;
    }
}
