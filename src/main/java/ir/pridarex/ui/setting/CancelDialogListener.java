/*
 * Click handler that closes the Dialog given at construction by calling dismiss on it, and also
 * keeps the LoginInterface passed with it.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final Dialog dialog;

    CancelDialogListener(LoginInterface loginInterface, Dialog dialog) {
        loginScreen = loginInterface;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
