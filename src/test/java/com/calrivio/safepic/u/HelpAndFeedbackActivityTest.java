/*
 * Opens the help screen with an "intent_url" extra and checks that its toolbar's right-hand text
 * starts FeedBackActivity.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Intent;

import com.calrivio.safepic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackActivityTest {

    @Test
    public void opensFeedback() {
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/help.html");
        Activity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class, intent).setup().get();
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // getNextStartedActivity returns the intent the shadow recorded when the click started an
        // activity.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
