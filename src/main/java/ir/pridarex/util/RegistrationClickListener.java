/*
 * Click handler for a sign-in prompt that opens UserRegistration for a result and dismisses the
 * prompt.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.setting.UserRegistration;

/**
 * Opens the registration screen for a result and dismisses the dialog.
 */
class RegistrationClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int requestCode;
    private final Dialog dialog;

    RegistrationClickListener(Activity activity, int requestCode, Dialog dialog) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.activity, UserRegistration.class);
        // The same requestCode travels as an extra and as the startActivityForResult request code,
        // so the result comes back to activity tagged with it. Unlike the login path, no app id is
        // passed.
        intent.putExtra(Constants.sourceOfRequestKey, requestCode);
        activity.startActivityForResult(intent, requestCode);
        dialog.dismiss();
    }
}
