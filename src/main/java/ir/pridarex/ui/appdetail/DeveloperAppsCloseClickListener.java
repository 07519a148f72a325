/*
 * Finishes the DeveloperApps screen through its context field when the close view is clicked.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class DeveloperAppsCloseClickListener implements View.OnClickListener {
    final DeveloperApps developerApps;

    DeveloperAppsCloseClickListener(final DeveloperApps developerApps) {
        this.developerApps = developerApps;
    }

    @Override
    public void onClick(View v) {
        this.developerApps.context.finish();
    }
}
