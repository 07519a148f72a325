/*
 * When the media player is prepared, seeks to the stored position and registers
 * VideoSeekCompleteListener. Playback therefore starts only after the seek has finished.
 */
package ir.pridarex.ui.appdetail;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final ShowAppVideo showAppVideo;
    private final int seekPosition;

    VideoPreparedListener(final ShowAppVideo showAppVideo, final int seekPosition) {
        this.showAppVideo = showAppVideo;
        this.seekPosition = seekPosition;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.seekTo(this.seekPosition);
        mp.setOnSeekCompleteListener(new VideoSeekCompleteListener(this));
    }
}
