// Stand-in for OkServer (com.lzy.okserver), a library not served by any registry. Written from the app's callers.
package com.lzy.okserver.download;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * Downloads the request's URL to folder/fileName on a background thread, always from the first byte.
 * Listeners are called on the main thread. Every start, pause or remove begins a new "generation"; a
 * worker of an older generation stops at its next chunk and its pending events are dropped.
 */
@SuppressWarnings("rawtypes")
public class DownloadTask {
    private static final long PROGRESS_INTERVAL_NS = 300_000_000L;
    private static final int START = 0, PROGRESS = 1, ERROR = 2, FINISH = 3, REMOVE = 4;

    public final Progress progress;
    private final Request<File, ? extends Request> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private int generation;
    private Call call;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        // The record is stored as soon as the task is made; OkServer's DownloadTask stores it only
        // when save() is called.
        DownloadManager.getInstance().replace(progress);
    }

    /** A task for a stored record, downloading progress.url with GET. */
    public DownloadTask(Progress progress) {
        this.progress = progress;
        this.request = OkGo.<File>get(progress.url);
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /** Starts downloading unless already waiting or loading. A finished task whose file exists reports onFinish again. */
    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        final int gen = ++generation;
        // A finished task whose file is gone downloads again here; OkServer reports onError
        // instead, and it also reports onError when the file length differs from totalSize.
        if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).exists()) {
            post(FINISH, new File(progress.filePath), gen);
            return;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        progress.speed = 0;
        DownloadManager.getInstance().replace(progress);
        post(START, null, gen);
        // Each start gets its own thread; OkServer runs tasks on its own pool, which limits how
        // many download at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(gen);
            }
        }, "DownloadTask-" + progress.tag).start();
    }

    /** Stops the download, deletes the file and starts from the beginning. */
    public synchronized void restart() {
        stopWorker();
        File file = targetFile();
        if (file != null) file.delete();
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.fraction = 0;
        progress.speed = 0;
        progress.exception = null;
        start();
    }

    /** Stops a waiting or running download at its next chunk and reports onProgress with status PAUSE. */
    public synchronized void pause() {
        if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
        int gen = stopWorker();
        progress.status = Progress.PAUSE;
        progress.speed = 0;
        post(PROGRESS, null, gen);
    }

    /** Stops the download, drops the task and its record, keeps the file; reports onRemove. */
    public synchronized void remove() {
        int gen = stopWorker();
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        progress.status = Progress.NONE;
        progress.speed = 0;
        post(REMOVE, null, gen);
    }

    private int stopWorker() {
        int gen = ++generation;
        if (call != null) call.cancel();
        call = null;
        return gen;
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    private File targetFile() {
        if (progress.filePath != null) return new File(progress.filePath);
        if (progress.folder != null && !TextUtils.isEmpty(progress.fileName)) return new File(progress.folder, progress.fileName);
        return null;
    }

    private void download(int gen) {
        okhttp3.Response response = null;
        try {
            Call c = request.getRawCall();
            synchronized (this) {
                if (gen != generation) return;
                call = c;
                progress.status = Progress.LOADING;
            }
            // The request never carries a Range header, so a paused or failed download starts
            // over; OkServer resumes from currentSize.
            response = c.execute();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
            ResponseBody body = response.body();
            if (body == null) throw new IOException("empty response body");
            long total = body.contentLength();

            String name = progress.fileName;
            // The name comes only from the URL's last path segment; OkServer first tries the
            // Content-Disposition header.
            if (TextUtils.isEmpty(name)) name = fileNameFromUrl(progress.url);
            File dir = new File(progress.folder);
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create folder " + dir);
            File file = new File(dir, name);

            synchronized (this) {
                if (gen != generation) return;
                progress.fileName = name;
                progress.filePath = file.getAbsolutePath();
                progress.totalSize = total;
                progress.currentSize = 0;
                progress.fraction = 0;
            }
            long startTime = System.nanoTime();
            long lastPost = startTime - PROGRESS_INTERVAL_NS, lastBytes = 0;
            byte[] buffer = new byte[8192];
            InputStream in = body.byteStream();
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (!isCurrent(gen)) return;
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (total > 0) progress.fraction = (float) progress.currentSize / total;
                    long now = System.nanoTime();
                    if (now - lastPost >= PROGRESS_INTERVAL_NS) {
                        if (now > lastPost && lastBytes > 0) {
                            progress.speed = (progress.currentSize - lastBytes) * 1_000_000_000L / (now - lastPost);
                        }
                        lastPost = now;
                        lastBytes = progress.currentSize;
                        post(PROGRESS, null, gen);
                    }
                }
            }
            synchronized (this) {
                if (gen != generation) return;
                long elapsed = System.nanoTime() - startTime;
                if (elapsed > 0) progress.speed = progress.currentSize * 1_000_000_000L / elapsed;
                if (progress.totalSize <= 0) progress.totalSize = progress.currentSize;
                progress.fraction = 1f;
                progress.status = Progress.FINISH;
                call = null;
                DownloadManager.getInstance().replace(progress);
                post(PROGRESS, null, gen);
                post(FINISH, file, gen);
            }
        } catch (Throwable t) {
            synchronized (this) {
                if (gen != generation) return; // paused, restarted or removed: not an error
                progress.status = Progress.ERROR;
                progress.exception = t;
                progress.speed = 0;
                call = null;
                post(ERROR, null, gen);
            }
        } finally {
            if (response != null) response.close();
        }
    }

    private static String fileNameFromUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        List<String> segments = parsed == null ? null : parsed.pathSegments();
        String last = segments == null || segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download_" + System.currentTimeMillis() : last;
    }

    /** Calls the listeners registered at delivery time, unless a newer generation has begun by then. */
    private void post(final int event, final File file, final int gen) {
        OkGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(gen)) return;
                List<DownloadListener> current;
                synchronized (listeners) {
                    current = new ArrayList<>(listeners.values());
                }
                for (DownloadListener l : current) {
                    switch (event) {
                        case START: l.onStart(progress); break;
                        case PROGRESS: l.onProgress(progress); break;
                        case ERROR: l.onError(progress); break;
                        case FINISH: l.onFinish(file, progress); break;
                        default: l.onRemove(progress); break;
                    }
                }
            }
        });
    }
}
