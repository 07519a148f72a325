package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.util.GigUtils;

class SupportInterfaceSendListener implements View.OnClickListener {

    final SupportInterface owner;

    SupportInterfaceSendListener(SupportInterface supportInterface) {
        owner = supportInterface;
    }

    /**
     * Opens the send dialog only when GigUtils.isUserLoggedIn passes. Otherwise a sign-in dialog
     * is stored on the owner and shown.
     */
    @Override
    public void onClick(View v) {
        if (GigUtils.isUserLoggedIn(owner.activity)) {
            owner.showSendDialog();
        } else {
            owner.dialog = GigUtils.createSignInDialog(owner.activity,
                    9, -1L);
            owner.dialog.show();
        }
    }
}
