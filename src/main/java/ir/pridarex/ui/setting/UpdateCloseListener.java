/*
 * Closes the Update activity when its close view is clicked.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class UpdateCloseListener implements View.OnClickListener {

    final Update owner;

    UpdateCloseListener(Update update) {
        owner = update;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
