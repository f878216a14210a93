/*
 * Reverses with StringBuilder.reverse, which keeps surrogate pairs in order; "abc" gives "cba" and
 * null comes back as null.
 */
package com.calrivio.safepic.util;

/**
 * The backend keeps file addresses and note texts reversed; convert turns one form into the other
 * (applied twice it gives the text back).
 */
public class CipherUtil {
    public static String convert(String text) {
        return text == null ? null : new StringBuilder(text).reverse().toString();
    }
}
