/*
 * Click handler for the token entry: an empty token is rejected with a long toast, otherwise the
 * keyboard is hidden and the token and stored email go to retryEmailStep2Request with 0 as the
 * final argument.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

class TokenSubmitListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final String email;
    private final EditText tokenInput;

    TokenSubmitListener(LoginInterface loginInterface, EditText tokenInput, String email) {
        loginScreen = loginInterface;
        this.tokenInput = tokenInput;
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        // Only emptiness is checked here, so any non-empty text, even a single space, is sent as
        // the token.
        if (tokenInput.getText().toString().length() == 0) {
            Toast.makeText(loginScreen.context, loginScreen.context.getString(R.string.forgot_password_email_step2_enter_token), Toast.LENGTH_LONG).show();
            return;
        }
        loginScreen.hideKeyboard(tokenInput);
        loginScreen.retryEmailStep2Request(tokenInput.getText().toString(),
                email, 0);
    }
}
