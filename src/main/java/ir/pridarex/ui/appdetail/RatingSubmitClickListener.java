/*
 * Validates and submits the rating form in AppDetail's comment dialog. The star rating is
 * truncated to an int and stored on AppDetail. A rating of 0 shows a toast and keeps the dialog
 * open. Otherwise the comment is stored, submitComment(0) runs and the dialog closes.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;

class RatingSubmitClickListener implements View.OnClickListener {
    final AppDetail appDetail;
    private final RatingBar ratingBar;
    private final TextView commentText;

    RatingSubmitClickListener(final AppDetail appDetail, final RatingBar ratingBar, final TextView commentText) {
        this.appDetail = appDetail;
        this.ratingBar = ratingBar;
        this.commentText = commentText;
    }

    @Override
    public void onClick(View v) {
        this.appDetail.commentRate = 0;
        this.appDetail.commentText = "";
        // The cast truncates, so 2.5 stars becomes 2 and 0.5 becomes 0. A half star alone
        // therefore counts as no rating.
        this.appDetail.commentRate = (int) this.ratingBar.getRating();
        if (this.appDetail.commentRate == 0) {
            Toast.makeText(this.appDetail.activity, this.appDetail.activity.getString(R.string.send_comment_dialog_no_rate), Toast.LENGTH_LONG).show();
        } else {
            // commentText takes the comment text before submitComment(0) runs.
            this.appDetail.commentText = this.commentText.getText().toString();
            this.appDetail.submitComment(0);
            this.appDetail.commentDialog.dismiss();
        }
    }
}
