/*
 * playFullscreen starts this activity with the url and title as extras; onCreate reads them back
 * under the same keys, sets the title, and plays the url, passed through AppUtil.format, in a
 * VideoView that fills the activity with a MediaController over it.
 */
package com.calrivio.safepic.allv.jcvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calrivio.safepic.util.AppUtil;

/**
 * Plays a video full screen with Android's own VideoView, with play/pause and seek controls.
 */
public class JCVideoPlayer extends Activity {

    /** Plays url (a stored file's address or a local "file://" path) full screen under title. */
    public static void playFullscreen(Context context, String url, String thumb, String title) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
        context.startActivity(new Intent(context, JCVideoPlayer.class).putExtra("url", url).putExtra("title", title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(AppUtil.format(getIntent().getStringExtra("url"))));
        videoView.start();
    }
}
