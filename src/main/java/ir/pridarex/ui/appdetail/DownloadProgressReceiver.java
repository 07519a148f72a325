/*
 * Updates AppDetail's progress bar, percent text and download button from download progress
 * broadcasts. Each broadcast carries an app id, user id, status and progress value in its extras.
 * It is applied only when it matches the app on screen and the current user. Each view that is
 * still null is skipped. Any exception, such as from a broadcast with no extras, is printed and
 * ignored.
 */
package ir.pridarex.ui.appdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.ViewAnimator;

class DownloadProgressReceiver extends BroadcastReceiver {
    final AppDetail appDetail;

    DownloadProgressReceiver(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            final long appId = intent.getExtras().getLong(Constants.appIdKey);
            final long userId = intent.getExtras().getLong(Constants.userIdKey);
            final int downloadStatus = intent.getExtras().getInt(Constants.downloadStatusKey);
            final int progress = intent.getExtras().getInt(Constants.valueKey);
            // A user id of -1 means the broadcast applies to any user
            if (this.appDetail.appInfo != null && appId == this.appDetail.appInfo.getId() && (userId == -1 || userId == GigUtils.getCurrentUserId(this.appDetail.activity))) {
                if (this.appDetail.downloadProgressBar != null) {
                    this.appDetail.downloadProgressBar.setVisibility(View.VISIBLE);
                    this.appDetail.downloadProgressBar.setProgress(progress);
                    this.appDetail.downloadPercentText.setVisibility(View.VISIBLE);
                    // A progress value of 37 shows as "% 37", and the bar receives the same raw
                    // value.
                    this.appDetail.downloadPercentText.setText("% " + String.valueOf(progress));
                }
                if (this.appDetail.downloadButton != null) {
                    this.appDetail.downloadButton.setText(GigUtils.getDownloadStatusText(this.appDetail.activity, downloadStatus));
                    ViewAnimator.stopRestoreAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
