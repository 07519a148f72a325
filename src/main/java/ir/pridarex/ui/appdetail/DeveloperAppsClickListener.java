/*
 * Opens the DeveloperApps list for the developer of the app shown in AppDetail, passing the
 * developer id and name. A click does nothing until the app info has loaded.
 */
package ir.pridarex.ui.appdetail;

import android.content.Intent;
import android.view.View;

import ir.pridarex.util.Constants;

class DeveloperAppsClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    DeveloperAppsClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        if (this.appDetail.appInfo != null) {
            // The AppDetail object itself serves as the intent's context.
            final Intent i = new Intent(this.appDetail, DeveloperApps.class);
            i.putExtra(Constants.developerIdKey, this.appDetail.appInfo.getDeveloperId());
            i.putExtra(Constants.developerNameKey, this.appDetail.appInfo.getDeveloperName());
            this.appDetail.activity.startActivity(i);
        }
    }
}
