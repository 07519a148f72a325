/*
 * When a seek completes, starts playback, then shows ShowAppVideo's logo view and dismisses its
 * progress dialog, each only if it is not null.
 */
package ir.pridarex.ui.appdetail;

import android.media.MediaPlayer;
import android.view.View;

class VideoSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final VideoPreparedListener preparedListener;

    VideoSeekCompleteListener(final VideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // If start throws, the logo and dialog steps are skipped and the exception is only
        // printed.
        try {
            mp.start();
            if (this.preparedListener.showAppVideo.logoView != null) {
                this.preparedListener.showAppVideo.logoView.setVisibility(View.VISIBLE);
            }
            if (this.preparedListener.showAppVideo.progressDialog != null) {
                this.preparedListener.showAppVideo.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
