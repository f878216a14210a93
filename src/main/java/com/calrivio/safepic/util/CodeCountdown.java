/*
 * One shared countdown on the main thread: start cancels any pending tick, sets the count and runs
 * the first tick at once; each tick reports the count, lowers it by one and reposts itself a
 * second later, and the tick that finds zero calls onFinish. start(3) gives onTick 3, 2 and 1 at
 * 0, 1 and 2 seconds, then onFinish at 3.
 */
package com.calrivio.safepic.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The SMS code resend countdown, one for the app so it survives leaving the screen. Ticks once a
 * second with the seconds left.
 */
public class CodeCountdown {
    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private static final CodeCountdown instance = new CodeCountdown();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only one listener; a screen that calls setListener again on return takes over the running
     * count.
     */
    private CountdownListener listener;
    private long secondsLeft;

    public static CodeCountdown getInstance() {
        return instance;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return secondsLeft <= 0;
    }

    public void start(long seconds) {
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                if (listener != null) listener.onFinish();
                return;
            }
            if (listener != null) listener.onTick(secondsLeft);
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };
}
