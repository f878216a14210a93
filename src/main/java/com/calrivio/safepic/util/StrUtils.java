/*
 * Adds keyPrefix in front of the given parts before calling DecodeUtils.decode, and cuts a fixed
 * block out of a string.
 */
package com.calrivio.safepic.util;

public class StrUtils {
    private static String keyPrefix="VyODgyMjMzHuAZGlmZmMDkdOG=";
    public static String decodeKey(String...bases) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(keyPrefix);
        for (String item : bases) {
            buffer.append(item);
        }

        String result = DecodeUtils.decode(buffer.toString());

        return result;
    }
    /**
     * Removes the characters at indices 10 through 19, so a 25-character input keeps its first 10
     * and last 5; inputs under 20 characters come back unchanged.
     */
    public static String removeSegment(String original) {
        if (original.length() < 20)
            return original;
        String first = original.substring(0, 10);
        String second = original.substring(20);
        String result = first + second;
        return result;
    }
}
