/*
 * Sums file lengths by walking the tree: a file counts its own length, a folder its children's
 * sizes, and a folder whose listing fails (null from listFiles) adds nothing.
 */
package com.calrivio.safepic.util;

import java.io.File;

public class FileUtils {
    /** Bytes of all files under dir; 0 for a missing folder. */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) return 0;
        if (dir.isFile()) return dir.length();
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
