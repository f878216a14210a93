/*
 * Covers the settings screen. Choosing a sound and a skin in their picker screens should update
 * the tips, About should open a page under the share URL, logout should empty the session values
 * in pre_calc and return to the launcher, and clearing the cache should delete cached files. The
 * screen is always built with ShareSubject and ShareUrl extras. confirm presses the positive
 * button of the latest AlertDialog and idles the looper, so work posted by the click runs before
 * the assertions.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * These are the same pre_calc preferences the app uses, written and read directly.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent()
                .putExtra("ShareSubject", "SafePic").putExtra("ShareUrl", "http://app.example/")).setup().get();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenSoundAndSkinAreShown() {
        Activity settings = settings();
        settings.findViewById(R.id.rl_sound).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is built from the intent that settings started. Robolectric does not route
        // its result back, so receiveResult passes it by hand.
        Activity sound = Robolectric.buildActivity(ChooseSoundActivity.class, pick.intent).setup().get();
        sound.findViewById(R.id.rl_sound6).performClick();
        // No data is sent back, only the result code, so the new tip must come from state the
        // picker kept, not from a result intent.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(sound).getResultCode(), null);
        // Sound 6 shows as the tata string in parentheses.
        assertEquals("(" + settings.getString(R.string.tata) + ")", ((TextView) settings.findViewById(R.id.tv_sound_tip)).getText().toString());

        settings.findViewById(R.id.rl_skin).performClick();
        pick = shadowOf(settings).getNextStartedActivityForResult();
        Activity skin = Robolectric.buildActivity(ChooseSkinActivity.class, pick.intent).setup().get();
        skin.findViewById(R.id.rl_skin3).performClick();
        shadowOf(settings).receiveResult(pick.intent, shadowOf(skin).getResultCode(), null);
        // The skin tip's background must be a ColorDrawable with the colour of skin 3.
        assertEquals(settings.getResources().getColor(R.color.btn_operation_color3),
                ((ColorDrawable) settings.findViewById(R.id.tv_skin_tip).getBackground()).getColor());
    }

    @Test
    public void aboutOpensTheWebPage() {
        Activity settings = settings();
        settings.findViewById(R.id.rl_abount).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page address is the ShareUrl extra followed by our.html.
        assertEquals("http://app.example/our.html", page.getStringExtra("intent_url"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheLauncher() {
        // Non-empty values are stored first. Logout must then overwrite them with empty strings,
        // because a removed key would read back as the null default and fail.
        prefs.edit().putString(AppConfig.KEY_LOGIN_SESSION, "s").putString(AppConfig.KEY_USER_TOKEN, "t")
                .putString(AppConfig.KEY_LOGIN_ACCOUNT, "10001").commit();
        Activity settings = settings();
        settings.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertEquals("", prefs.getString(AppConfig.KEY_LOGIN_SESSION, null));
        assertEquals("", prefs.getString(AppConfig.KEY_USER_TOKEN, null));
        assertEquals("", prefs.getString(AppConfig.KEY_LOGIN_ACCOUNT, null));
        assertEquals(true, settings.isFinishing());
        Intent launcher = shadowOf(settings).getNextStartedActivity();
        // Only the component is compared with the package's launch intent, not the flags or
        // extras.
        assertEquals(settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName()).getComponent(),
                launcher.getComponent());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        // The read permission is granted before the screen starts and works out the cache size.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes in the cache directory make the size text non-empty before the clear.
            out.write(new byte[4096]);
        }
        Activity settings = settings();
        final TextView size = (TextView) settings.findViewById(R.id.tv_cache);
        assertEquals(false, size.getText().toString().isEmpty());

        settings.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        // The clear finishes after the confirm returns, so the test waits for the size text to
        // empty before checking the file.
        Replies.waitFor(() -> size.getText().length() == 0);
        assertEquals(false, cached.exists());
        assertEquals("", size.getText().toString());
    }
}
