package ir.pridarex.ui.setting;

import android.view.View;

import ir.pridarex.util.GigUtils;

class SupportInterfaceSendListener implements View.OnClickListener {

    final SupportInterface owner;

    SupportInterfaceSendListener(SupportInterface tmp) {
        owner = tmp;
    }

    /**
     * Submits only when GigUtils.isReady passes. Otherwise a message dialog is stored on the owner
     * and shown.
     */
    @Override
    public void onClick(View v) {
        if (GigUtils.isReady(owner.activity)) {
            owner.submit();
        } else {
            owner.messageDialog = GigUtils.createMessageDialog(owner.activity,
                    9, -1L);
            owner.messageDialog.show();
        }
    }
}
