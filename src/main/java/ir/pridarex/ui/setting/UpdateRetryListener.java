package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Each click restarts loadUpdates on the owner, passing 0.
 */
class UpdateRetryListener implements View.OnClickListener {

    final Update owner;

    UpdateRetryListener(Update update) {
        owner = update;
    }

    @Override
    public void onClick(View v) {
        owner.loadUpdates(0);
    }
}
