// Stand-in for OkGo (com.lzy.okgo), a library not served by any registry. Written from the app's callers.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Download records by tag. Kept in memory only, so they do not outlive the process. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * OkGo's DownloadManager keeps these records in its SQLite database instead, so they survive a
     * restart of the app.
     */
    private final Map<String, Progress> records = new LinkedHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(records.values());
    }

    /** Inserts or replaces the record with progress.tag. */
    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
    }

    public synchronized void delete(String tag) {
        records.remove(tag);
    }

    public synchronized void clear() {
        records.clear();
    }
}
