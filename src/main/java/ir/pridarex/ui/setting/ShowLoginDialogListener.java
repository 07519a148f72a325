/*
 * Click handler that builds a fresh step-1 dialog on every click, stores it in the login screen's
 * step1Dialog field, and shows it.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class ShowLoginDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;

    ShowLoginDialogListener(LoginInterface loginInterface) {
        loginScreen = loginInterface;
    }

    @Override
    public void onClick(View v) {
        loginScreen.step1Dialog = loginScreen.buildStep1Dialog();
        loginScreen.step1Dialog.show();
    }
}
