/*
 * Click handler that fills the login screen's user name and password fields with the stored pair,
 * then calls retryLogin(0) so the login runs with those values.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class CredentialLoginListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final String secret;
    private final String userKey;

    CredentialLoginListener(LoginInterface loginInterface, String userKey, String secret) {
        loginScreen = loginInterface;
        this.userKey = userKey;
        this.secret = secret;
    }

    @Override
    public void onClick(View view) {
        loginScreen.userNameField.setText(userKey);
        loginScreen.passwordField.setText(secret);
        loginScreen.retryLogin(0);
    }
}
