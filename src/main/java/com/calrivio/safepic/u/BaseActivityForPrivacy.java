/*
 * onStart asks MyApplication whether the app came back from the background and, if so, opens the
 * calculator. onResume listens to the accelerometer when shake_to_calc is on, reading that setting
 * afresh each time, and onPause always stops listening.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calrivio.safepic.conf.MyApplication;

/**
 * Screens of the vault: when the app comes back from the background, or the phone is shaken while
 * "shake_to_calc" is on, the calculator is put in front again, so the password is asked for.
 */
public class BaseActivityForPrivacy extends BaseActivity implements SensorEventListener {
    /**
     * About 24.5 m/s²; the measured magnitude includes gravity, so a phone at rest reads about 9.8
     * and stays well below it.
     */
    private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;

    @Override
    protected void onStart() {
        super.onStart();
        if (MyApplication.getInstance().cameBackFromBackground()) forPrivacy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPreferences.getBoolean("shake_to_calc", false)) {
            SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: readings of 15, 15 and 10 give about 23.5, below the limit; 20, 15 and 10 give
        // about 26.9 and count as a shake.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
            forPrivacy();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Opens the calculator, which asks for the password. */
    public void forPrivacy() {
        startActivity(new Intent(this, CalcActivity.class));
    }
}
