// Stand-in for OkGo (com.lzy.okgo), a library not served by any registry. Written from the app's callers.
package com.lzy.okgo.model;

/** State of one download, shared with the listeners of its task. */
public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    /** 0..1; 0 while the total size is unknown. */
    public float fraction;
    public long currentSize;
    /** -1 while unknown. */
    public long totalSize = -1;
    /** Bytes per second. */
    public long speed;
    public int status = NONE;
    public Throwable exception;
}
