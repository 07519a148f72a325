/*
 * Forwards any click to the AppDetail it was built with, starting a credit-payment request. The
 * clicked view is not used.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class CreditPayClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    CreditPayClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        // Requests credit again, passing 0.
        this.appDetail.requestCreditPayment(0);
    }
}
