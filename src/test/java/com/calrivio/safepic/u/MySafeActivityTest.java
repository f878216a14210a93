/*
 * Checks that the intrusion-capture switch on the security screen toggles the "intent_is_capture"
 * preference and swaps its icon between on and off.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.calrivio.safepic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySafeActivityTest {

    @Test
    public void captureSwitchTurnsOnWithTheCameraAndOff() {
        // Camera permission is granted up front so that switching on is not held back by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        Activity safe = Robolectric.buildActivity(MySafeActivity.class,
                new Intent().putExtra("intent_has_fake_account", false)).setup().get();
        ImageView icon = (ImageView) safe.findViewById(R.id.iv_intrusion_capture);

        safe.findViewById(R.id.rl_intrusion_capture).performClick();
        // The default passed is the opposite of the expected value, so a missing key fails the
        // check.
        assertEquals(true, prefs.getBoolean("intent_is_capture", false));
        assertEquals(R.drawable.ico_turn_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        safe.findViewById(R.id.rl_intrusion_capture).performClick();
        assertEquals(false, prefs.getBoolean("intent_is_capture", true));
        // The second click turns capture off and the icon changes back to ico_turn_off.
        assertEquals(R.drawable.ico_turn_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
