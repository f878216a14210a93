/*
 * Checks FeedBackActivity against a local test backend. The submit button follows whether the
 * content field has text, a send reaches the backend's feedback record with the stored user id and
 * contact, and confirming the dialog that follows closes the screen. Setup stores user id 10001
 * and the host property; teardown stops the backend and clears the property.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Servers;
import backend.SettingsEndpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        System.setProperty("safepic.host", backend.address());
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, "10001").commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    @Test
    public void feedbackIsSentAndSubmitWaitsForText() throws Exception {
        Activity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submit starts disabled while both fields are empty.
        assertFalse(screen.findViewById(R.id.toolbar_tv_right).isEnabled());
        ((EditText) screen.findViewById(R.id.et_content)).setText("More skins please");
        ((EditText) screen.findViewById(R.id.et_contact)).setText("me@example.org");
        assertTrue(screen.findViewById(R.id.toolbar_tv_right).isEnabled());
        ((EditText) screen.findViewById(R.id.et_content)).setText("");
        // The contact is still filled in here, so it is the content field alone that controls the
        // button.
        assertFalse(screen.findViewById(R.id.toolbar_tv_right).isEnabled());
        ((EditText) screen.findViewById(R.id.et_content)).setText("More skins please");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // The dialog only appears once the backend has answered.
        Replies.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The backend records each entry as "userId: content (contact)"; the whole list is the
        // failure message, so a mismatch shows what actually arrived.
        assertTrue(SettingsEndpoints.feedback.toString(), SettingsEndpoints.feedback.contains("10001: More skins please (me@example.org)"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen may finish only after a posted step, so the test waits for it instead of
        // checking at once.
        Replies.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
