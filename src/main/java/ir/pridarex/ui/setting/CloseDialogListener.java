/*
 * Click handler that closes the Dialog it was built with by calling dismiss, and keeps the
 * LoginInterface it received in a package-visible field.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final Dialog dialog;

    CloseDialogListener(LoginInterface loginInterface, Dialog dialog) {
        loginScreen = loginInterface;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
