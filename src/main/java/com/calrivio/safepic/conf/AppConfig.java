/*
 * Constants and two process-wide values; the storage paths are built from Environment once, when
 * the class loads.
 */
package com.calrivio.safepic.conf;

import android.os.Environment;

/**
 * Preference keys (all in the "pre_calc" preferences), paths and flags shared by the screens and
 * services.
 */
public class AppConfig {
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Holds the session from sign-in; CalcActivity treats an empty value as no signed-in account
     * and skips the login on "=".
     */
    public static final String KEY_USER_TOKEN = "key_user_token";
    public static final String KEY_LOGIN_SESSION = "key_login_session";
    /**
     * Sent back as the account on the next login.
     */
    public static final String KEY_LOGIN_ACCOUNT = "key_login_account";
    /** The upload tokens, stored as TokenUtil.encrypt gives them; read them through TokenUtil.decode. */
    public static final String KEY_UP_TOKEN_PIC = "key_up_token_pic";
    public static final String KEY_UP_TOKEN_VIDEO = "key_up_token_video";
    /** 1 once the backend has said the account's space is full, else 0. */
    public static final String KEY_SPACE_TYPE = "key_space_type";
    public static final String PREF_FIRST_START = "pref_first_start";
    /**
     * Read by WxPayHelper as the WeChat app id.
     */
    public static final String PREF_WX_ID = "pref_wx_id";
    public static final String PREF_PAY_STATE = "pref_pay_state";
    /**
     * The signed-in user's VIP level as an int, read with 0 as the default.
     */
    public static final String USER_VIP_KEY = "user_vip";
    /** Downloads land here, named fileId_fileName. */
    public static final String PIC_CACHE_DIR = Environment.getExternalStorageDirectory() + "/SafePic/cache/";
    /** Set when the person agrees to upload without Wi-Fi; kept until the app ends. */
    public static boolean mobileUploadAllowed = false;
}
