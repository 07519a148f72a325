/*
 * Reloads the app details on click, passing AppDetail's appId and referrer and 0 as the third
 * argument to loadAppInfo.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    ReloadClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        this.appDetail.loadAppInfo(this.appDetail.appId, this.appDetail.referrer, 0);
    }
}
