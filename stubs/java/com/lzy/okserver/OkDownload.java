// Stand-in for OkServer (com.lzy.okserver), a library not served by any registry. Written from the app's callers.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The download tasks by tag. */
@SuppressWarnings("rawtypes")
public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private String folder;

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task with this tag if there is one, otherwise a new task downloading request's URL. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        synchronized (INSTANCE) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Makes (not started) tasks for the records that have none yet; returns the tasks for all of them. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        if (progressList == null) return tasks;
        synchronized (INSTANCE) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    INSTANCE.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Default folder for tasks that are not given one: external storage /download/. */
    public synchronized String getFolder() {
        if (folder == null) folder = new File(Environment.getExternalStorageDirectory(), "download").getPath() + File.separator;
        return folder;
    }

    /**
     * Hands out a copy; OkDownload returns its live map, so adding to or removing from this one
     * changes no task here.
     */
    public synchronized Map<String, DownloadTask> getTaskMap() {
        return new LinkedHashMap<>(taskMap);
    }

    /** Forgets the task without stopping it; returns it, or null. */
    public synchronized DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    /** Stops and removes every task, keeping the files. */
    public void removeAll() {
        for (DownloadTask task : getTaskMap().values()) task.remove();
    }
}
