/*
 * Checks, through WebViewActivity, two ways the privacy base screen sends the user to
 * CalcActivity: returning after the screen was stopped, and a shake when shake_to_calc is on.
 * Robolectric lifecycle controllers drive pause, stop, restart and resume by hand. Each check
 * reads the next started activity, and reading it also consumes it, so an earlier start cannot
 * leak into a later assertion.
 */
package com.calrivio.safepic.u;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityForPrivacyTest {

    @Test
    public void comingBackFromTheBackgroundOpensTheCalculator() {
        // Any screen built on the base would do; the URL only gives WebViewActivity something to
        // load.
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/help.html");
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // A full stop followed by restart is what counts as leaving and coming back.
        screen.pause().stop();
        screen.restart().resume();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.calrivio.safepic.u.CalcActivity", next.getComponent().getClassName());

        // A pause without a stop is not a return from the background, so nothing is started.
        screen.pause().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // Going to the calculator (a password change) and back is no return from the background.
        screen.pause();
        // The calculator is set up while the web screen is paused but not yet stopped, the order
        // the platform uses when one activity covers another.
        ActivityController<CalcActivity> calc = Robolectric.buildActivity(CalcActivity.class, new Intent().putExtra("intent_type", 3)).setup();
        screen.stop();
        calc.pause();
        screen.restart().resume();
        // The calculator is torn down only after the web screen resumes, matching the platform's
        // order when going back.
        calc.stop().destroy();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void aShakeOpensTheCalculatorWhenSwitchedOn() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // 30 on the x axis alone, about three times gravity, is the reading used as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 0f}).build();
        Intent intent = new Intent().putExtra("intent_url", "http://app.example/help.html");

        // With shake_to_calc unset, the same shake starts nothing.
        ActivityController<WebViewActivity> off = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertNull(shadowOf(off.get()).getNextStartedActivity());
        // Destroyed before the switch is turned on, so the next started activity can only come
        // from the new screen.
        off.pause().stop().destroy();

        // A new screen is built after the preference is written, rather than reusing the first
        // one.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .edit().putBoolean("shake_to_calc", true).commit();
        ActivityController<WebViewActivity> on = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertEquals("com.calrivio.safepic.u.CalcActivity", shadowOf(on.get()).getNextStartedActivity().getComponent().getClassName());
        on.pause().stop().destroy();
    }
}
