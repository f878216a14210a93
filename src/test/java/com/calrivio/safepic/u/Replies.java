/*
 * Lets the tests wait for network replies without a fixed sleep. Both methods alternate 20 ms
 * sleeps with idling the main looper, for at most 250 rounds or about 5 s, so reply callbacks run
 * on the test thread. waitFor stops when the test's condition holds, and settle stops when OkGo's
 * OkHttp dispatcher has no running calls. Neither throws on timeout, so the caller's assertion is
 * what reports it.
 */
package com.calrivio.safepic.u;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the backend's reply has done what the test waits for (at most 5 s). */
public final class Replies {
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds costs only
        // the final idle.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This last idle runs any work posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no request of the app is waiting for the backend (at most 5 s). */
    static void settle() throws InterruptedException {
        // These are the calls the app sent through OkGo's shared client.
        Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (requests.runningCallsCount() == 0) {
                // a reply posted between the idle and the count runs now, and may send the next request
                shadowOf(Looper.getMainLooper()).idle();
                if (requests.runningCallsCount() == 0) return;
            }
            Thread.sleep(20);
        }
    }
}
