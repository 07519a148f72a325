package ir.pridarex.ui.setting;

import android.view.View;

class LoginStartListener implements View.OnClickListener {

    final LoginInterface loginScreen;

    LoginStartListener(LoginInterface loginInterface) {
        loginScreen = loginInterface;
    }

    @Override
    public void onClick(View v) {
        // Login goes ahead only while canLogin is true and validateInput passes; otherwise the
        // click does nothing.
        if (loginScreen.canLogin) {
            if (loginScreen.validateInput()) {
                loginScreen.hideKeyboardIfShown();
                loginScreen.retryLogin(0);
            }
        }
    }
}
