/*
 * Retry button handler that restarts ReportFragment's transaction load from retry count 0.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class ReportRetryListener implements View.OnClickListener {
    final ReportFragment owner;

    ReportRetryListener(ReportFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        owner.loadReport(0);
    }
}
