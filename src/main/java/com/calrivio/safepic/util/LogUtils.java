/*
 * Writes info-level Android log lines, with logInfo using one fixed tag.
 */
package com.calrivio.safepic.util;

import android.util.Log;

public class LogUtils {

    public static void logInfo(String msg) {
        logWithTag("clq", msg);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(tag, message);
    }
}
