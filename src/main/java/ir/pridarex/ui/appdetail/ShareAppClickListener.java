/*
 * Shares the shown app as plain text through the system chooser. On click it starts a hide
 * animation on the share button and schedules ShareAnimationRunnable to stop it 700 ms later. It
 * then sends an ACTION_SEND intent whose text is the app title placed between two string
 * resources. A click does nothing until the app info has loaded.
 */
package ir.pridarex.ui.appdetail;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.R;
import ir.pridarex.util.ViewAnimator;

class ShareAppClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    ShareAppClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        if (this.appDetail.appInfo != null && this.appDetail.activity != null) {
            ViewAnimator.startHideAnimation(this.appDetail.activity, this.appDetail.shareButton, R.anim.load_animaton_for_favorite_icon);
            // new Handler() binds to the looper of the calling thread, which here is the UI thread
            // running onClick.
            new Handler().postDelayed(new ShareAnimationRunnable(this), 700);
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            final String message = this.appDetail.activity.getResources().getString(R.string.app_detail_shared_message1) + " " + this.appDetail.appInfo.getTitle()
                    + " " + this.appDetail.activity.getResources().getString(R.string.app_detail_shared_message2);
            i.putExtra(Intent.EXTRA_SUBJECT, this.appDetail.activity.getResources().getString(R.string.app_detail_shared_message_subject));
            i.putExtra(Intent.EXTRA_TEXT, message);
            this.appDetail.startActivity(Intent.createChooser(i, this.appDetail.activity.getResources().getString(R.string.app_detail_shared_via)));
        }
    }
}
