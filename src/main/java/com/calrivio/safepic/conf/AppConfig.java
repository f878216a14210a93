package com.calrivio.safepic.conf;

/**
 * Preference keys, paths and flags shared by the screens and services.
 */
public class AppConfig {
    public static final String KEY_USER_ID = "key_user_id";
}
