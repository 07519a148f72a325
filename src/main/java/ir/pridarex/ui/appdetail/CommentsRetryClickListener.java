package ir.pridarex.ui.appdetail;

import android.view.View;

class CommentsRetryClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    CommentsRetryClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        // Requests credit again, passing 0.
        this.appDetail.requestCredit(0);
    }
}
