/*
 * Gives the app one random UUID that persists across runs. init reads it from the pre_calc
 * preferences, or creates and stores it, and keeps it in a static field. getDeviceId returns an
 * empty string until init has run.
 */
package com.calrivio.safepic.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this device for the backend: made once and kept in the preferences.
 */
public class DeviceIdUtil {
    private static String deviceId = "";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before init returns.
            prefs.edit().putString("device_id", deviceId).commit();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
