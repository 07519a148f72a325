/*
 * Closes the AppDetail screen on click. It first stops any ViewAnimator restore animation, then
 * finishes the activity.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

import ir.pridarex.util.ViewAnimator;

class CloseClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    CloseClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        ViewAnimator.stopRestoreAnimation();
        this.appDetail.activity.finish();
    }
}
