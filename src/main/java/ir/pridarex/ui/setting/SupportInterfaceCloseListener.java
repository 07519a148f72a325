/*
 * Closes the support screen on click by finishing the activity the owner holds.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class SupportInterfaceCloseListener implements View.OnClickListener {

    final SupportInterface owner;

    SupportInterfaceCloseListener(SupportInterface supportInterface) {
        owner = supportInterface;
    }

    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
