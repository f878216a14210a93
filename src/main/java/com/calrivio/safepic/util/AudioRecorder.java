/*
 * startRecording picks a new timestamped file in the cache directory, prepares and starts a
 * MediaRecorder, notes the start time and begins a 100 ms tick on the main thread. stopRecording
 * and cancelRecording both go through release, which ends the tick and frees the recorder; stop
 * reports the file and length, cancel deletes the file. Calling either with nothing recording does
 * nothing.
 */
package com.calrivio.safepic.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calrivio.safepic.conf.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AAC file in the app's cache, telling the listener the volume and
 * the time so far (milliseconds) ten times a second, and the file when it stops.
 */
public class AudioRecorder {
    public interface RecorderListener {
        void onRecording(double volume, int time);

        void onFinished(String path, int time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private RecorderListener listener;
    private String path;
    private long startTime;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        path = new File(MyApplication.getInstance().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs source, then format, then encoder and output file before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(path);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            // A failed prepare leaves mediaRecorder null, so no tick starts and stop or cancel
            // report nothing.
            return;
        }
        mediaRecorder.start();
        // uptimeMillis is monotonic, so the length is not disturbed by clock changes.
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void stopRecording() {
        int time = release();
        if (time >= 0 && listener != null) listener.onFinished(path, time);
    }

    /** Stops and throws the recording away. */
    public void cancelRecording() {
        if (release() >= 0) new File(path).delete();
    }

    /** Stops the recorder; the length recorded, or -1 when none was running. */
    private int release() {
        if (mediaRecorder == null) return -1;
        handler.removeCallbacks(tick);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // Length runs from start to this stop, e.g. started at 1000 and stopped at 4500 gives
        // 3500.
        return (int) (SystemClock.uptimeMillis() - startTime);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) return;
            // Decibels from the peak amplitude since the last reading: 32767 gives about 90.3, and
            // a reading of 0 is raised to 1 so the result is 0 rather than negative infinity.
            double volume = 20 * Math.log10(Math.max(1, mediaRecorder.getMaxAmplitude()));
            if (listener != null) listener.onRecording(volume, (int) (SystemClock.uptimeMillis() - startTime));
            handler.postDelayed(this, 100);
        }
    };
}
