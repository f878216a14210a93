/*
 * Drives CalcActivity by clicking its buttons through the view tree, against a local test backend.
 * The tests cover registering a new user, switching between real and fake passwords, taking a
 * capture on a wrong password, changing the password, and plain arithmetic. Setup points the app
 * at the backend, opens the pre_calc preferences and creates the device id; teardown stops the
 * backend and clears the host property. Helpers open the calculator with an optional intent_type,
 * type keys, and read the short class name of the next screen started.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.CaptureInfoDB;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import backend.Backend;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {
    private Backend backend;
    private SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        System.setProperty("safepic.host", backend.address());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        DeviceIdUtil.init(RuntimeEnvironment.getApplication()); // as StartActivity does
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Presses the calculator's keys for each character, then waits for the backend's answer. */
    static void type(Activity calc, String keys) throws InterruptedException {
        // Each character must match a button label exactly, so the keys are × and ÷ rather than *
        // and /. An unmatched character makes key return null, and the click then throws
        // NullPointerException.
        for (char key : keys.toCharArray()) {
            key(calc.getWindow().getDecorView(), String.valueOf(key)).performClick();
        }
        // Settles once after all the keys, so requests started mid-sequence are also answered
        // before the caller checks.
        Replies.settle();
    }

    /**
     * Depth-first search from the decor view; the first button in child order with exactly this
     * text wins.
     */
    private static View key(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Activity open(int type) {
        Intent intent = new Intent();
        // A negative type sends no extra at all, so the activity sees whatever it uses when
        // intent_type is missing.
        if (type >= 0) intent.putExtra("intent_type", type);
        return Robolectric.buildActivity(CalcActivity.class, intent).setup().get();
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Short class names are relative to the package, hence ".u.MainTabActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** A new user sets 1234 and lands in the vault; returns the real account's id. */
    private String newUser() throws InterruptedException {
        Activity calc = open(0);
        // The password is typed twice, each time ended by =, as entry and then confirmation.
        type(calc, "1234=1234=");
        assertEquals(".u.MainTabActivity", nextScreen(calc));
        return prefs.getString(AppConfig.KEY_USER_ID, "");
    }

    @Test
    public void newUserRegistersAndLandsInTheVault() throws Exception {
        String userId = newUser();
        assertNotEquals("", userId);
        assertEquals(userId, DataSupport.findFirst(UserInfo.class).getUserID());
        // The first account created is stored with isReal 1.
        assertEquals(1, DataSupport.findFirst(UserInfo.class).getIsReal());
    }

    @Test
    public void realFakeAndWrongPasswords() throws Exception {
        String realId = newUser();
        ActivityController<CalcActivity> fake = Robolectric.buildActivity(CalcActivity.class,
                new Intent().putExtra("intent_type", 2)).setup();
        type(fake.get(), "5555=5555=");
        assertEquals(Activity.RESULT_OK, shadowOf(fake.get()).getResultCode());

        // Opened with no intent_type, the calculator acts as the login screen.
        Activity calc = open(-1);
        type(calc, "5555=");
        assertEquals(".u.MainTabActivity", nextScreen(calc));
        // After 5555 the preferences hold a different id, and the first UserInfo row reads isReal
        // 0.
        assertNotEquals(realId, prefs.getString(AppConfig.KEY_USER_ID, ""));
        assertEquals(0, DataSupport.findFirst(UserInfo.class).getIsReal());

        calc = open(-1);
        type(calc, "1234=");
        assertEquals(".u.MainTabActivity", nextScreen(calc));
        // Typing 1234 switches the stored id back to the real account.
        assertEquals(realId, prefs.getString(AppConfig.KEY_USER_ID, ""));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is registered so that a wrong password has a camera to capture with.
        ShadowCamera.addCameraInfo(0, front);
        calc = open(-1);
        type(calc, "9999=");
        // 9999 matches neither password, so nothing opens.
        assertNull(nextScreen(calc));
        // With intent_is_capture unset, no capture row gets a path.
        assertEquals(0, DataSupport.where("path is not null").find(CaptureInfoDB.class).size());
        prefs.edit().putBoolean("intent_is_capture", true).commit();
        // The same wrong password, with capture switched on, stores exactly one row with a path.
        type(calc, "9999=");
        assertEquals(1, DataSupport.where("path is not null").find(CaptureInfoDB.class).size());
    }

    @Test
    public void changedPasswordOpensTheVault() throws Exception {
        newUser();
        Activity change = open(3);
        type(change, "4321=4321=");
        // The change screen finishes itself once the new password is confirmed.
        assertEquals(true, change.isFinishing());
        Activity calc = open(-1);
        type(calc, "1234=");
        // The old password no longer opens anything.
        assertNull(nextScreen(calc));
        // C clears the display before the new password is typed.
        type(calc, "C4321=");
        assertEquals(".u.MainTabActivity", nextScreen(calc));
    }

    @Test
    public void computes() throws Exception {
        Activity calc = open(-1);
        TextView result = (TextView) calc.findViewById(R.id.tv_result);
        // × and ÷ bind tighter than + and -: 12 + (3×4÷2) - 1 = 12 + 6 - 1 = 17.
        type(calc, "12+3×4÷2-1=");
        assertEquals("17", result.getText().toString());
        // Dividing by zero shows calc_error instead of a number.
        type(calc, "C7÷0=");
        assertEquals(calc.getString(R.string.calc_error), result.getText().toString());
        // Two decimal points in one number also give calc_error.
        type(calc, "C1..2=");
        assertEquals(calc.getString(R.string.calc_error), result.getText().toString());
        // 999999999999 × 1000 = 999999999999000, which is shown as 9.99999999999e14.
        type(calc, "C999999999999×1000=");
        assertEquals("9.99999999999e14", result.getText().toString());
        type(calc, "×10="); // the whole value goes on, not only the digits before the exponent
        assertEquals("9.99999999999e15", result.getText().toString());
    }
}
