/*
 * Wraps one MediaPlayer at a time: load replaces any earlier player and prepares the file
 * synchronously, play starts it and a main-thread tick reports the position every 200 ms, and
 * pause, stop or the end of the file remove that tick. stop also releases the player, so play does
 * nothing until load is called again.
 */
package com.calrivio.safepic.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one audio file, telling the listener the position (milliseconds) while it plays and when
 * it comes to the end.
 */
public class AudioPlayer {
    public interface PlayerListener {
        void onProgress(int millis);

        void onStart();

        void onStop();

        void onComplete();
    }

    /**
     * Main-looper handler, so progress callbacks arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Prepares the file for play; the MediaPlayer, or null when it can't be read. */
    public MediaPlayer load(String path) {
        // Releases the previous player first, which also sends onStop if one was loaded.
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // A file that can't be read leaves no player, so play and pause do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
            return null;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player stays loaded after the end; only the tick is cancelled.
                handler.removeCallbacks(tick);
                if (listener != null) listener.onComplete();
            }
        });
        return mediaPlayer;
    }

    public void play() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        if (listener != null) listener.onStart();
        handler.post(tick);
    }

    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
        handler.removeCallbacks(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
        if (listener != null) listener.onStop();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the player is gone or no longer playing.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            if (listener != null) listener.onProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 200);
        }
    };
}
