/*
 * Tests HttpUtils.request against a backend started per test and reached through "safepic.host".
 * call() is also public for other tests that need a plain request and its answer. The one test
 * here stops the backend first to show that a failed request still reaches the callback, with an
 * empty answer.
 */
package com.calrivio.safepic.util;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        System.setProperty("safepic.host", backend.address());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Posts to the backend stand-in and waits on the main looper for the callback's answer. */
    public static String call(String url, Map<String, String> params) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back its result.
        final String[] answer = {null};
        HttpUtils.request(url, params, new HttpCallback() {
            @Override
            public void onResult(String result) {
                answer[0] = result;
            }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void aFailedRequestReachesTheCallbackEmpty() throws Exception {
        // With the backend stopped the request fails, and the callback gets "" rather than nothing
        // at all.
        backend.stop();
        assertEquals("", call("https://server.example/XMGetMeCount.ashx", new HashMap<String, String>()));
    }
}
