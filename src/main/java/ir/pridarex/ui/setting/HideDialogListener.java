/*
 * Click handler that calls dismiss on the Dialog it was constructed with, and stores the
 * accompanying LoginInterface in a package-visible field.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

class HideDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final Dialog dialog;

    HideDialogListener(LoginInterface loginInterface, Dialog dialog) {
        loginScreen = loginInterface;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
