package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Each click restarts checkUpdates on the owner, passing 0.
 */
class UpdateRetryListener implements View.OnClickListener {

    final Update owner;

    UpdateRetryListener(Update tmp) {
        owner = tmp;
    }

    @Override
    public void onClick(View v) {
        owner.checkUpdates(0);
    }
}
