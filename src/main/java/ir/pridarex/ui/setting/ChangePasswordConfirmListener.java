/*
 * Confirm button handler for the change-password dialog: it reads the three password fields,
 * rejects a short or mismatched new password with a toast, and otherwise hands the old and new
 * text to the owning fragment's changePassword. The checks use only the field text at click time,
 * so after a failure the user can edit the fields and press the button again.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

class ChangePasswordConfirmListener implements View.OnClickListener {

    final UserAccountFragment owner;

    /**
     * These fields are read on each click and none is cleared here, so the typed text stays in
     * place after a failed check.
     */
    private final EditText oldPassword;
    private final EditText newPassword;
    private final Activity activity;
    private final EditText confirmPassword;


    ChangePasswordConfirmListener(UserAccountFragment fragment,
                                EditText oldPassword, EditText newPassword,
                                Activity activity, EditText confirmPassword) {
        owner = fragment;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.activity = activity;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void onClick(View v) {

        // The old password is passed on as typed and is not checked here.
        final String originalPassword = String
                .valueOf(oldPassword.getText()
                        .toString());

        // Checks run in order: the new password needs at least 6 characters, then must equal the
        // confirmation. Each failure shows a toast and nothing is sent.
        if (newPassword.getText().toString().length() < 6) {
            // Example: "abc12" has 5 characters and stops here, even when the confirmation matches
            // it.
            Toast.makeText(activity,
                    activity.getString(R.string.change_password_short_pass),
                    Toast.LENGTH_LONG).show();
        } else if (newPassword.getText().toString()
                .equals(confirmPassword.getText().toString())) {
            // The new password is stored in owner.newPassword before changePassword starts with 0.
            owner.newPassword = newPassword
                    .getText().toString();
            // 0 is passed as the last argument, as the other first requests in this package do.
            owner.changePassword(originalPassword, newPassword
                    .getText().toString(), 0);
        } else {
            // Reached when the new text is long enough but differs from the confirmation, for
            // example "secret1" against "secret2"; the comparison is exact and case-sensitive.
            Toast.makeText(activity,
                    activity.getString(R.string.change_password_wrong_new_pass),
                    Toast.LENGTH_LONG).show();
        }
    }

}
