/*
 * Turns free text into single-line Base64 of its UTF-8 bytes so it can be sent as a request
 * parameter.
 */
package com.calrivio.safepic.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Free text sent to the backend (folder names, feedback) travels Base64-encoded in UTF-8.
 */
public class TextUtil {
    public static String encode(String text) {
        // Null passes through as null; NO_WRAP keeps the output on one line.
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
