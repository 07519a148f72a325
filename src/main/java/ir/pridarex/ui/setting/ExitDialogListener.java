/*
 * Click handler that dismisses the Dialog supplied at construction, and holds the LoginInterface
 * given with it in a package-visible field.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

class ExitDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final Dialog dialog;

    ExitDialogListener(LoginInterface loginInterface, Dialog dialog) {
        loginScreen = loginInterface;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
