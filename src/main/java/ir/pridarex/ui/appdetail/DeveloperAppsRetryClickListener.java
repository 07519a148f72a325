/*
 * Retries loading on a DeveloperApps screen when clicked, reading its apps list to pick which kind
 * of load to start.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class DeveloperAppsRetryClickListener implements View.OnClickListener {
    /**
     * The screen whose apps list and load methods the click uses.
     */
    final DeveloperApps developerApps;

    DeveloperAppsRetryClickListener(final DeveloperApps developerApps) {
        this.developerApps = developerApps;
    }

    @Override
    public void onClick(View v) {
        // If apps are already listed, it loads more. With an empty list, it makes the initial load
        // instead.
        if (this.developerApps.apps.size() > 0) {
            this.developerApps.loadMoreApps(0);
        } else {
            this.developerApps.loadApps(0);
        }
    }
}
