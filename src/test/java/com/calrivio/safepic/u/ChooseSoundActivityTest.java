/*
 * Clicks the vibrate row and the no-sound row of ChooseSoundActivity and checks what each writes
 * to the pre_calc preferences. It also checks the RESULT_OK the screen sets for its caller.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrivio.safepic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseSoundActivityTest {

    @Test
    public void vibrationAndNoSoundAreSaved() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        Activity screen = Robolectric.buildActivity(ChooseSoundActivity.class).setup().get();
        screen.findViewById(R.id.rl_vibrate).performClick();
        // Each read uses a default different from the expected value, so a key that was never
        // written fails the assertion.
        assertTrue(prefs.getBoolean("is_vibrate", false));
        screen.findViewById(R.id.rl_sound_none).performClick();
        assertEquals(0, prefs.getInt("soundType", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
