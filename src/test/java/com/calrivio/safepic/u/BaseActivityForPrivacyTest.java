package com.calrivio.safepic.u;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityForPrivacyTest {

    @Test
    public void comingBackFromTheBackgroundOpensTheCalculator() {
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/help.html");
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        screen.pause().stop();
        screen.restart().start().resume();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.calrivio.safepic.u.CalcActivity", next.getComponent().getClassName());

        screen.pause().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
