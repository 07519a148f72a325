/*
 * Click handler that dismisses the Dialog passed to its constructor, alongside which it stores the
 * LoginInterface in a package-visible field.
 */
package ir.pridarex.ui.setting;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final LoginInterface loginScreen;
    private final Dialog dialog;

    DismissDialogListener(LoginInterface loginInterface, Dialog dialog) {
        loginScreen = loginInterface;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
