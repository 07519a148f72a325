/*
 * Plays one video from a URL in the intent extras in a VideoView with media controls. onCreate
 * first restores a saved playback position. readIntent then binds the views and calls playVideo
 * with the URL and that position, which is handed on to the prepared listener. onSaveInstanceState
 * stores the current position under "where", so a recreated activity starts from there.
 */
package ir.pridarex.ui.appdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.pridarex.R;
import ir.pridarex.util.Constants;

public class ShowAppVideo extends Activity {

    ImageView logoView;
    VideoView videoView;
    MediaController mediaController;
    ProgressDialog progressDialog;
    String videoUrl;
    /**
     * Playback position in milliseconds, as returned by VideoView.getCurrentPosition; 0 means a
     * fresh start.
     */
    int savedPosition = 0;

    private void readIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                videoUrl = extras.getString(Constants.videoUrlKey);
            } else {
                videoUrl = "";
            }
        } catch (Exception e) {
            // Missing extras or any failure while reading them leave an empty URL, which is still
            // passed to playVideo.
            videoUrl = "";
        }
        videoView = (VideoView) findViewById(R.id.app_detail_show_video_video_view);
        logoView = (ImageView) findViewById(R.id.app_detail_show_video_logo);
        logoView.setVisibility(View.GONE);
        playVideo(videoUrl, savedPosition);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which playVideo treats as a fresh start.
            savedPosition = savedInstanceState.getInt("where");
        }
    }

    public void playVideo(String url, int where) {
        try {
            // The cancelable wait dialog and translucent window format are set up only for a start
            // at position 0; resuming at a saved position shows no dialog.
            if (where == 0) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.app_detail_show_images_and_video_wait), false);
                progressDialog.setCancelable(true);
                getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
            mediaController = new MediaController(this);
            Uri videoURI = Uri.parse(url);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoURI);
            videoView.requestFocus();
            // The listener is given the activity and the start position, and VideoView calls it
            // once the source is ready.
            videoView.setOnPreparedListener(new VideoPreparedListener(this, where));
        } catch (Exception e) {
            // The dialog exists only if this call started at position 0, hence the null check.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            System.out.println(getString(R.string.app_detail_show_images_and_video_error) + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_show_video);
        restoreState(savedInstanceState);
        readIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // videoView is bound during onCreate, so it is present whenever the system asks for state
        // to be saved.
        savedInstanceState.putInt("where", videoView.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

}
