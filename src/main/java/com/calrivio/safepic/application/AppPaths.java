/*
 * Holds the external-storage folder path, ending in a slash, used for pictures.
 */
package com.calrivio.safepic.application;

import android.os.Environment;

public class AppPaths {
    /** Where cropped and saved pictures go. */
    public static final String picturePath = Environment.getExternalStorageDirectory() + "/SafePic/picture/";
}
