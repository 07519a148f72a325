/*
 * Cancel listener for a progress dialog, bound to the step number given at construction, so the
 * owning fragment knows which request the user backed out of.
 */
package ir.pridarex.ui.setting;

import android.content.DialogInterface;

/**
 * On cancel, records the step this dialog was created for, then closes the progress dialog.
 */
class WaitDialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Fixed for each instance, so every step needs its own listener.
     */
    private final int step;
    final UserAccountFragment owner;

    WaitDialogCancelListener(UserAccountFragment fragment, int step) {
        this.owner = fragment;
        this.step = step;
    }

    public void onCancel(DialogInterface dialogInterface) {
        // Must run before the dismiss so the owner sees which step was cancelled.
        owner.setCancelledFlag(this.step);
        owner.dismissProgressDialog();
    }
}
