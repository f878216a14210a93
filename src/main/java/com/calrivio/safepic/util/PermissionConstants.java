/*
 * Lists the external storage read and write permissions for requesting together.
 */
package com.calrivio.safepic.util;

import android.Manifest;

public class PermissionConstants {
    public static String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
