/*
 * Builds request tokens as lowercase hex MD5 digests of concatenated strings. It also converts
 * stored values to and from single-line Base64 of UTF-8. createToken is one-way, while encrypt and
 * decode undo each other for any non-null string.
 */
package com.calrivio.safepic.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request tokens (MD5 of the parts in argument order, as the backend checks them) and the reversible
 * form the upload tokens are stored in.
 */
public class TokenUtil {

    /**
     * Parts are joined with no separator, so ("ab", "c") and ("a", "bc") give the same token.
     */
    public static String createToken(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two hex digits, so 0x0a becomes "0a" and a negative byte
                // becomes its unsigned form; the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on the Java platform, so this is not
            // expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value throws NullPointerException here, unlike decode, which returns null.
     */
    public static String encrypt(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reverses encrypt; a value that is not in that form is returned as it is. */
    public static String decode(String value) {
        if (value == null) return null;
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
