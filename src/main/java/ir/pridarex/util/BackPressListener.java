/*
 * Key listener for a dialog shown over an update download, driven by a two-press back gesture. The
 * first press either warns with a toast or dismisses the dialog, depending on the download's force
 * value. It also arms a flag that BackPressResetTask clears 1500 ms later.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.model.PageCursor;

/**
 * Back button press handler that toggles backPressed and after 1.5 seconds resets that.
 * If a second press happens within 1.5 seconds then the Activity will finish.
 */
class BackPressListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final PageCursor downloadInfo;
    private final Dialog dialog;
    boolean backPressed;

    BackPressListener(Activity activity, PageCursor downloadInfo, Dialog dialog) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        this.dialog = dialog;
        backPressed = false;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down is checked, so the key-up of the same press cannot count as the second
        // press.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                if (activity != null)
                    activity.finish();
            } else {
                backPressed = true;
                if (downloadInfo.getForce() != 0) {
                    Toast.makeText(activity, activity.getString(R.string.update_gig_dialog_can_not_cancel), Toast.LENGTH_LONG).show();
                } else {
                    this.dialog.dismiss();
                }
                new Handler().postDelayed(new BackPressResetTask(this), 1500);
            }
        }
        // Every key event is reported as handled, including keys other than back.
        return true;
    }
}
