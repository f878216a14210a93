package com.calrivio.safepic.u;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calrivio.safepic.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void clearHost() {
        // Cleared after the test so later tests build their addresses without this host.
        System.clearProperty("safepic.host");
    }

    @Test
    public void loadsTheGivenAddressOnTheHostSetting() {
        System.setProperty("safepic.host", "http://127.0.0.1:8090");
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/about.html");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8090/about.html", shadowOf(webView).getLastLoadedUrl());
    }
}
