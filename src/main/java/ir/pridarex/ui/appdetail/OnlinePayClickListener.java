/*
 * Forwards any click to the AppDetail given at construction, starting its online-payment request.
 * The view argument is not used.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class OnlinePayClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    OnlinePayClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        // Starts the online payment request with 0.
        this.appDetail.requestOnlinePayment(0);
    }
}
