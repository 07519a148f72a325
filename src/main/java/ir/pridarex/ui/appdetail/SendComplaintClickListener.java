/*
 * On click, calls AppDetail's checkCommentPermission with the activity, the value 4 and the
 * send_complaint_but_not_install_app string.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

import ir.pridarex.R;

class SendComplaintClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    SendComplaintClickListener(AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        this.appDetail.checkCommentPermission(this.appDetail.activity, 4, this.appDetail.activity.getString(R.string.send_complaint_but_not_install_app));
    }
}
