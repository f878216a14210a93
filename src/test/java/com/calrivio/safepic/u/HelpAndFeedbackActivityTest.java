package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.calrivio.safepic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackActivityTest {

    @After
    public void clearHost() {
        System.clearProperty("safepic.host");
    }

    @Test
    public void showsTheHelpPageAndOpensFeedback() {
        System.setProperty("safepic.host", "http://127.0.0.1:8090");
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/help.html");
        Activity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:8090/help.html", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secretOperationsAreListed() {
        Activity screen = Robolectric.buildActivity(OperActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_oper);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.oper_real), list.getAdapter().getItem(0));
    }
}
