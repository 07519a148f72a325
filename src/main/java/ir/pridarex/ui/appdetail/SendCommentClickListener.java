/*
 * On click, asks AppDetail's checkCommentPermission to check the user's permission. It passes the
 * activity, the value 3 and the send_comment_but_not_install_app string.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

import ir.pridarex.R;

class SendCommentClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    SendCommentClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        this.appDetail.checkCommentPermission(this.appDetail.activity, 3, this.appDetail.activity.getString(R.string.send_comment_but_not_install_app));
    }
}
