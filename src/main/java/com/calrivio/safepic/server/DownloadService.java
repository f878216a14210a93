/*
 * Runs a queue of downloads one at a time, built from LitePal rows of LoadInfoForDB with loadtype
 * 2. For each item it either copies an existing local file or fetches a URL through OkDownload
 * into the picture cache. It then writes progress and final status into the row and sends a local
 * broadcast with action com.calrivio.safepic.load, using extra intent_broadcast 1 for a change and
 * 2 for a finished item. After each item ends, the queue is read again from the database and its
 * first row is started, so rows added meanwhile are picked up. The service stops itself on an
 * empty queue, a refused storage permission or a stop command.
 */
package com.calrivio.safepic.server;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DownloadService extends Service {
    /**
     * The row being worked on. The listener callbacks write to it, so it must remain the same
     * object until its task ends.
     */
    private LoadInfoForDB currentInfo;
    private DownloadTask downloadTask;
    private List<LoadInfoForDB> loadList;
    /**
     * Last value of the intent_load_pause extra: 1 pauses the current item and continues the
     * queue, 2 pauses it and stops the service, and any other value does nothing.
     */
    private int pauseFlag;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives OkDownload the tasks kept in its own database before any new request is made under
        // the same URL tag.
        OkDownload.restore(DownloadManager.getInstance().getAll());
        loadUnfinishedList();
        startFirstDownload();
    }

    private void loadUnfinishedList() {
        loadList = new ArrayList<>();
        // Rows with status 2 are queued ahead of rows with status 1, and startFirstDownload takes
        // index 0.
        loadList.addAll(DataSupport.where(" loadtype = ? and status = ?", "2", "2").find(LoadInfoForDB.class));
        loadList.addAll(DataSupport.where("loadtype = ? and status = ?", "2", "1").find(LoadInfoForDB.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, counts as 0.
        pauseFlag = intent != null ? intent.getIntExtra("intent_load_pause", 0) : 0;
        if (pauseFlag == 1) {
            if (downloadTask != null) {
                if (currentInfo != null) {
                    currentInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
                    currentInfo.setUploadSpeed("");
                    currentInfo.update(currentInfo.getId());
                }
                // The listener is removed before pausing, so its callbacks stop writing to the row
                // that was just marked paused.
                downloadTask.unRegister("DesListener");
                downloadTask.pause();
            }
            // After 100 ms on this thread's looper, the queue is read again and its first row is
            // started.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadUnfinishedList();
                    startFirstDownload();
                }
            }, 100);
        } else if (pauseFlag == 2) {
            if (downloadTask != null) {
                if (currentInfo != null) {
                    currentInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
                    currentInfo.setUploadSpeed("");
                    currentInfo.update(currentInfo.getId());
                }
                downloadTask.unRegister("DesListener");
                downloadTask.pause();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            downloadTask.unRegister("DesListener");
        }
    }

    private void startFirstDownload() {
        // Storage permission is requested again for each item. With an empty queue the service
        // ends here.
        if (loadList.size() > 0) {
            currentInfo = loadList.get(0);
            Acp.getInstance(this)
                    .request(new AcpOptions.Builder().setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                            .setDeniedMessage(getResources().getString(R.string.denied_msg_storage))
                            .setRationalMessage(getResources().getString(R.string.ration_msg_storage))
                            .build()
                            , new AcpListener() {
                                @Override
                                public void onGranted() {
                                    processCurrentTask();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    stopSelf();
                                }
                            });
        } else {
            stopSelf();
        }
    }

    private void processCurrentTask() {
        currentInfo.setStatus(LoadInfoForDB.STATUS_LOADING);
        currentInfo.update(currentInfo.getId());
        Intent changeIntent = new Intent("com.calrivio.safepic.load");
        changeIntent.putExtra("intent_broadcast", 1);
        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(changeIntent);
        // A path naming a file that exists on the device is copied rather than downloaded. Any
        // other value goes to OkDownload as a URL.
        if (currentInfo.getFilePath() != null && new File(currentInfo.getFilePath()).exists()) {
            String picCacheDir = AppConfig.PIC_CACHE_DIR;
            File picCache = new File(picCacheDir);
            if (!picCache.exists()) picCache.mkdirs();
            // Cache names join the file id and the name, so id 42 with a.jpg gives 42_a.jpg, and
            // equal names with different ids do not collide.
            String fileName = currentInfo.getFileID() + "_" + currentInfo.getFileName();
            String newName = picCacheDir + fileName;
            boolean copied = AppUtil.copyFile(currentInfo.getFilePath(), newName);
            currentInfo.setStatus(copied ? LoadInfoForDB.STATUS_COMPLETE : LoadInfoForDB.STATUS_FAILED);
            if (copied) currentInfo.setFilePath(newName);
            else currentInfo.setFailedReason(getResources().getString(R.string.load_down_failed));
            currentInfo.update(currentInfo.getId());
            // Code 2 is sent whether the copy succeeded or failed, and the row's status tells
            // which.
            Intent finishIntent = new Intent("com.calrivio.safepic.load");
            finishIntent.putExtra("intent_broadcast", 2);
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(finishIntent);
            //通知手机媒体库刷新
            DownloadService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newName)));
            loadUnfinishedList();
            startFirstDownload();
        } else {
            // The URL is the task tag, which onError uses to delete the record and remove the
            // task. DesListener is the listener tag that unRegister removes.
            downloadTask = OkDownload.request(currentInfo.getFilePath(), OkGo.<java.io.File>get(currentInfo
                    .getFilePath())).fileName(currentInfo.getFileID() + "_" + currentInfo.getFileName()).folder(AppConfig.PIC_CACHE_DIR)
                    .register(new DownloadListener("DesListener"));
            // start() is used when no file of the target name is in the cache yet, and restart()
            // when one already exists.
            if (!new File(
                    AppConfig.PIC_CACHE_DIR, currentInfo.getFileID() + "_" + currentInfo.getFileName()
            ).exists()) {
                downloadTask.start();
            } else {
                downloadTask.restart();
            }
        }
    }

    private class DownloadListener extends com.lzy.okserver.download.DownloadListener {

        public DownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // fraction runs from 0 to 1 and is stored in thousandths, so 0.4567 becomes 456.
            currentInfo.setProgress((int) (progress.fraction * 1000));
            currentInfo.setCurrentSize(progress.currentSize);
            currentInfo.setSize(progress.totalSize);
            currentInfo.setUploadSpeed(AppUtil.formatSize(progress.speed) + "/s");
            currentInfo.update(currentInfo.getId());
            Intent changeIntent = new Intent("com.calrivio.safepic.load");
            changeIntent.putExtra("intent_broadcast", 1);
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(changeIntent);
        }

        @Override
        public void onError(Progress progress) {
            LogUtils.logInfo("dev----------------error=" + progress.exception.getMessage());
            // Deleting the stored record and the task by URL means a later try of this item builds
            // a new task rather than reusing this one.
            DownloadManager.getInstance().delete(currentInfo.getFilePath());
            OkDownload.getInstance().removeTask(currentInfo.getFilePath());
            currentInfo.setStatus(LoadInfoForDB.STATUS_FAILED);
            currentInfo.setFailedReason(getResources().getString(R.string.load_down_failed));
            currentInfo.update(currentInfo.getId());
            Intent changeIntent = new Intent("com.calrivio.safepic.load");
            changeIntent.putExtra("intent_broadcast", 1);
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(changeIntent);
            // The row is marked failed before the reload, and then the queue goes on with its
            // first remaining row.
            loadUnfinishedList();
            startFirstDownload();
        }

        @Override
        public void onRemove(Progress progress) {

        }

        @Override
        public void onFinish(File file, Progress progress) {
            currentInfo.setStatus(LoadInfoForDB.STATUS_COMPLETE);
            currentInfo.setFilePath(file.getAbsolutePath());
            currentInfo.update(currentInfo.getId());
            Intent finishIntent = new Intent("com.calrivio.safepic.load");
            finishIntent.putExtra("intent_broadcast", 2);
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(finishIntent);

            //复制到安全目录
            String userId = getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getString(AppConfig.KEY_USER_ID, "");
            // The downloaded file is also copied into app-private storage in a folder named after
            // the stored user id, under an encoded name made from the same id_name form.
            File saveDir = new File(getFilesDir() + "/" + userId);
            if (!saveDir.exists()) saveDir.mkdirs();
            String newFileName = CodecUtils.encode(currentInfo.getFileID() + "_" + currentInfo.getFileName());
            String newFilePath = saveDir.toString() + "/" + newFileName;
            // saveLocalName is updated, on every FileInfo row whose fileid matches, only when the
            // private copy succeeded.
            if (AppUtil.copyFile(file.getAbsolutePath(), newFilePath)) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setSaveLocalName(newFilePath);
                fileInfo.updateAll("fileid= ?", currentInfo.getFileID() + "");
            }
            //通知手机媒体库刷新
            DownloadService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file
                    .getAbsolutePath())));
            loadUnfinishedList();
            startFirstDownload();
        }
    }
}
