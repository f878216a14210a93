/*
 * Turns text into UTF-8 bytes, then Base64 with - and _ instead of + and /, no line breaks and no
 * trailing =; "a" gives "YQ".
 */
package com.calrivio.safepic.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Names of the private copies and the device id sent to the backend: URL- and file-safe Base64.
 */
public class CodecUtils {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
