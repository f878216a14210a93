/*
 * Picks the third alias in EditAppnameActivity and confirms it. It then checks through
 * PackageManager that LuncherActivity3 is the only enabled component among StartActivity and the
 * nine aliases, and that its full class name is saved as launcher_classname.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.calrivio.safepic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditAppnameActivityTest {

    @Test
    public void onlyTheChosenAliasIsEnabled() {
        Activity screen = Robolectric.buildActivity(EditAppnameActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_change_appname);
        assertEquals(9, list.getAdapter().getCount());
        // Confirm stays disabled until a row is chosen.
        assertFalse(screen.findViewById(R.id.toolbar_tv_right).isEnabled());
        // Position 2, the third row, corresponds to LuncherActivity3.
        list.performItemClick(null, 2, 2);
        assertTrue(screen.findViewById(R.id.toolbar_tv_right).isEnabled());
        screen.findViewById(R.id.toolbar_tv_right).performClick();

        PackageManager pm = screen.getPackageManager();
        String[] names = {"StartActivity", "LuncherActivity", "LuncherActivity2", "LuncherActivity3", "LuncherActivity4",
                "LuncherActivity5", "LuncherActivity6", "LuncherActivity7", "LuncherActivity8", "LuncherActivity9"};
        for (String name : names) {
            int state = pm.getComponentEnabledSetting(new ComponentName(screen, "com.calrivio.safepic.u." + name));
            // The component name is the failure message. Every component except the chosen alias
            // must be explicitly disabled, not left in its default state.
            assertEquals(name, name.equals("LuncherActivity3") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
        }
        // Mode 0 is MODE_PRIVATE, so this reads the same preferences file the screen wrote.
        assertEquals("com.calrivio.safepic.u.LuncherActivity3", screen.getSharedPreferences("pre_calc", 0)
                .getString("launcher_classname", ""));
    }
}
