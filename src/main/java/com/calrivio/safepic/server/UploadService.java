/*
 * Uploads queued files one at a time to Qiniu cloud storage and then registers each one with the
 * app's server. Rows of LoadInfoForDB with loadtype 1 are read into pendingList, and uploadNext
 * takes the first one. It checks the stored free space, then uploads the file (for videos, also a
 * thumbnail) through UploadManager. submitToServer then reports the keys and sizes. On success the
 * file is copied into app-private storage, a FileInfo row is saved and the free space is
 * refreshed. After every outcome the row is written, a local broadcast is sent on
 * com.calrivio.safepic.load, and the queue is read again before the next item. currentInfo and
 * cancelled are shared by all callbacks, and each callback compares its captured item with
 * currentInfo.
 */
package com.calrivio.safepic.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.conf.MyApplication;
import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.u.FolderActivity;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UploadService extends Service {
    private List<LoadInfoForDB> pendingList;
    private LoadInfoForDB currentInfo;
    private UploadManager uploadManager;
    /**
     * Both tokens are read once, in onCreate, so items started later use these values even if the
     * preferences change.
     */
    private String imageToken;
    private String videoToken;
    /**
     * Key returned by the last successful file upload, read by submitToServer.
     */
    private String uploadedKey;
    private String thumbKey;
    private SharedPreferences prefs;
    /**
     * Read by the cancellation signals. It is set true by pause commands and by the space failure,
     * and set back to false when the next item starts.
     */
    private boolean cancelled;
    private int pauseFlag;
    private static UploadService instance;
    /**
     * Time of the previous progress callback, used to measure the gap between callbacks for the
     * speed figure.
     */
    private long lastProgressTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        initUploader();
        // The queue is built once per service instance. Start commands without a pause flag do not
        // read it again. It is read again only after an item ends or after a pause.
        loadPendingList();
        uploadNext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void loadPendingList() {
        pendingList = new ArrayList<>();
        pendingList.addAll(DataSupport.where("loadtype = ? and status = ?", "1", "2").find(LoadInfoForDB.class));
        // Status 2 rows come before status 1 rows, and uploadNext takes index 0.
        pendingList.addAll(DataSupport.where("loadtype = ? and status = ?", "1", "1").find(LoadInfoForDB.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent carries no pause flag, so nothing changes.
            return super.onStartCommand(intent, flags, startId);
        } else {
            pauseFlag = intent.getIntExtra("intent_load_pause", 0);
            if (pauseFlag == 1) {
                if (currentInfo != null) {
                    currentInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
                    currentInfo.setUploadSpeed("");
                    currentInfo.update(currentInfo.getId());
                }
                cancelled = true;
                // The paused item now has status 3 and is skipped when the queue is reloaded. Its
                // upload stops once another item starts, and a late end of it is ignored.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadPendingList();
                        uploadNext();
                    }
                }, 100);
            } else if (pauseFlag == 2) {
                if (currentInfo != null) {
                    currentInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
                    currentInfo.setUploadSpeed("");
                    currentInfo.update(currentInfo.getId());
                }
                cancelled = true;
                // Unlike flag 1, the queue is not read again, so no other item starts before the
                // service stops.
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void uploadNext() {
        if (pendingList.size() > 0) {
            currentInfo = pendingList.get(0);
            UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
            long availableSize = 0;
            // Without a UserInfo row the free space counts as 0, so any file with a size above 0
            // fails the check.
            if (userInfo != null) availableSize = userInfo.getAvailable();
            // available is multiplied by 1024 before it is compared with the size in bytes. For
            // example, available 2048 allows up to 2,097,152 bytes, so a 3,000,000-byte file fails
            // here.
            if (availableSize * 1024 < currentInfo.getSize()) {
                // 存储空间不足
                LoadInfoForDB loadInfo = new LoadInfoForDB();
                loadInfo.setStatus(LoadInfoForDB.STATUS_FAILED);
                loadInfo.setFailedReason(getResources().getString(R.string.space_not_enough));
                // Marks every queued upload row with status 2 or 1 as failed, not only this item.
                // Then the whole queue stops.
                loadInfo.updateAll("loadtype = ? and (status = ? or status = ?)", "1", "2", "1");
                cancelled = true;
                stopSelf();
                Intent changeIntent = new Intent("com.calrivio.safepic.load");
                changeIntent.putExtra("intent_broadcast", 1);
                changeIntent.putExtra("intent_space_type", 1);
                // KEY_SPACE_TYPE in preferences mirrors the intent_space_type extra: 1 after a
                // space failure and 0 once an item starts.
                prefs.edit().putInt(AppConfig.KEY_SPACE_TYPE, 1).commit();
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(changeIntent);
            } else {
                // 上传
                currentInfo.setStatus(LoadInfoForDB.STATUS_LOADING);
                currentInfo.update(currentInfo.getId());
                Intent changeIntent = new Intent("com.calrivio.safepic.load");
                changeIntent.putExtra("intent_broadcast", 1);
                changeIntent.putExtra("intent_space_type", 0);
                prefs.edit().putInt(AppConfig.KEY_SPACE_TYPE, 0).commit();
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(changeIntent);

                // Cleared before starting, so the new upload's cancellation signal is not left
                // true from an earlier pause.
                cancelled = false;
                if (TextUtils.isEmpty(currentInfo.getQiuNiuKey())) {
                    //未生成key时生成key
                    int index = currentInfo.getFileName().lastIndexOf(".");
                    String ext = index >= 0 ? currentInfo.getFileName().substring(index) : "";
                    currentInfo.setQiuNiuKey(AppUtil.generateKey() + ext);
                    currentInfo.update(currentInfo.getId());
                }
                // Type 0 and any unlisted type use the image token. Types 1 and 2 use the video
                // token, and only type 1 also uploads a thumbnail.
                String token = imageToken;
                if (currentInfo.getPicType() == 1) {
                    token = videoToken;
                    uploadVideoThumb();
                } else if (currentInfo.getPicType() == 2) {
                    token = videoToken;
                }
                lastProgressTime = new Date().getTime();
                // Captured so the callbacks can tell whether this item is still the one being
                // uploaded.
                final LoadInfoForDB item = currentInfo;
                uploadManager.put(currentInfo.getFilePath(), currentInfo.getQiuNiuKey(), token, new
                        UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        if (item != currentInfo) return;
                        // On success the queue moves forward only after submitToServer gets the
                        // server's reply.
                        if (info.isOK()) {
                            uploadedKey = key;
                            submitToServer();
                        } else {
                            // After a pause, the failure produced by cancelling is not recorded,
                            // so the row keeps its paused status.
                            if (!cancelled) {
                                currentInfo.setStatus(LoadInfoForDB.STATUS_FAILED);
                                currentInfo.setFailedReason(getResources().getString(R.string
                                        .load_upload_failed));
                                currentInfo.update(currentInfo.getId());
                                Intent changeIntent = new Intent("com.calrivio.safepic.load");
                                changeIntent.putExtra("intent_broadcast", 1);
                                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(changeIntent);
                                loadPendingList();
                                uploadNext();
                            }
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.i("qiniu", key + ": " + percent);
                        // Progress is stored in thousandths. Speed is recomputed only when at
                        // least 200 ms passed since the previous callback and progress grew. The
                        // formula size × thousandths gained ÷ ms gives bytes per second. For
                        // example, with 10,000,000 bytes, 100 to 150 and a 500 ms gap, 10,000,000
                        // × 50 / 500 = 1,000,000 bytes per second.
                        int progress = (int) (1000 * percent);
                        long progressInterval = new Date().getTime() - lastProgressTime;
                        // Updated on every callback, so the next gap is measured from the previous
                        // callback, not from the last speed update.
                        lastProgressTime = new Date().getTime();
                        if (progressInterval >= 200 && progress > currentInfo.getProgress()) {
                            long uploadSize = currentInfo.getSize() * (long) (progress - currentInfo
                                    .getProgress());
                            String uploadSpeed = AppUtil.formatSize(uploadSize / progressInterval) + "/s";
                            currentInfo.setUploadSpeed(uploadSpeed);
                        }
                        currentInfo.setProgress(progress);
                        currentInfo.update(currentInfo.getId());
                        Intent broadcastIntent = new Intent("com.calrivio.safepic.load");
                        broadcastIntent.putExtra("intent_broadcast", 1);
                        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(broadcastIntent);
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Read by the upload library while it works. Setting cancelled to true in
                        // onStartCommand, or starting another item, is what stops a running upload.
                        return cancelled || item != currentInfo;
                    }
                }));
            }
        } else {
            stopSelf();
        }
    }

    private void uploadVideoThumb() {
        // Resets cancelled just as uploadNext does. This thumbnail upload runs alongside the file
        // upload, and its result only sets thumbKey.
        cancelled = false;
        if (TextUtils.isEmpty(currentInfo.getVideoThumb_QiuNiuKey())) {
            //未生成key时生成key
            currentInfo.setVideoThumb_QiuNiuKey(AppUtil.generateKey());
            currentInfo.update(currentInfo.getId());
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // createVideoThumbnail may return null when no frame can be read, and then no thumbnail is
        // uploaded.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(currentInfo.getFilePath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            // Compressed to JPEG at quality 100 in memory, and the bytes are uploaded directly
            // rather than from a file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            uploadManager.put(baos.toByteArray(),
                    currentInfo.getVideoThumb_QiuNiuKey(), videoToken, new
                    UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                            if (info.isOK()) {
                                thumbKey = key;
                            }
                        }
                    }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // Only a pause stops the thumbnail upload. Starting another item does
                            // not.
                            return cancelled;
                        }
                    }));
        }

    }

    private void initUploader() {
        imageToken = TokenUtil.decode(prefs.getString(AppConfig.KEY_UP_TOKEN_PIC, ""));
        videoToken = TokenUtil.decode(prefs.getString(AppConfig.KEY_UP_TOKEN_VIDEO, ""));

        FileRecorder fileRecorder = null;//默认使用系统临时目录
        try {
            // createTempFile creates an empty file in the system temp directory, and only its
            // parent directory is kept as the place for FileRecorder's records. If this throws,
            // fileRecorder stays null.
            String loadCacheDir = File.createTempFile("load_cache", ".tmp").getParent();
            if (!new File(loadCacheDir).exists()) {
                new File(loadCacheDir).mkdirs();
            }
            fileRecorder = new FileRecorder(loadCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                return key + "_._" + new
                        StringBuffer(file.getAbsolutePath()).reverse();
            }
        };

        // Files above 2 MiB are sent in 2 MiB chunks, and fileRecorder keeps the chunk records the
        // library uses to resume an interrupted upload.
        Configuration config = AppUtil.uploadConfiguration().
                recorder(fileRecorder, null). // 指定分片上传缓存文件的保存目录
                        chunkSize(2 * 1024 * 1024).        // 分片上传时，每片的大小
                        putThreshhold(2 * 1024 * 1024).    // 启用分片上传阀值
                        build();
        uploadManager = new UploadManager(config);
    }

    private void submitToServer() {
        // The request token is built from the timestamp and the user id, in that order.
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        final String uid = getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getString(AppConfig.KEY_USER_ID, "");
        params.put("timestamp", timestamp + "");
        params.put("userid", uid);
        params.put("key1", currentInfo.getFileName());
        params.put("folderid", currentInfo.getFolderID() + "");
        params.put("token", TokenUtil.createToken(timestamp + "", uid));

        // Stays empty for any type other than 0, 1 and 2.
        String monitorApi = "";
        if (currentInfo.getPicType() == 0) {
            //图片
            params.put("key", uploadedKey);
            // Sizes are sent in whole KB using integer division, so 1,536,000 bytes gives 1500.
            params.put("picsize", currentInfo.getSize() / 1024 + "");
            monitorApi = "AXMAddPic.ashx";
        } else if (currentInfo.getPicType() == 1) {
            //视频
            params.put("key", currentInfo.getVideoThumb_QiuNiuKey());
            // key2 carries the uploaded video's key. key above is the thumbnail key stored in the
            // row.
            params.put("key2", uploadedKey);
            params.put("videosize", currentInfo.getSize() / 1024 + "");
            // The duration in ms becomes whole seconds with a minimum of 1, so 800 ms is sent as
            // 1.
            int videolength = currentInfo.getDuration() / 1000;
            if (videolength == 0) videolength = 1;
            params.put("videosec", videolength + "");
            monitorApi = "AXMAddVideo.ashx";
        } else if (currentInfo.getPicType() == 2) {
            //音频
            params.put("key3", uploadedKey);
            params.put("audiosize", currentInfo.getSize() / 1024 + "");
            int audioLength = currentInfo.getDuration() / 1000;
            if (audioLength == 0) audioLength = 1;
            params.put("audiosec", audioLength + "");
            monitorApi = "AXMAddAudio.ashx";
        }

        final LoadInfoForDB item = currentInfo;
        HttpUtils.request(this, monitorApi, params, new HttpCallback() {
            @Override
            public void onResult(String response) {
                // A reply for an item paused meanwhile comes after the queue moved on; it is ignored.
                if (item != currentInfo) return;
                try {
                    int code = -999;
                    String des = "";
                    long available = 0;
                    String availableToken = "";
                    int fileId = 0;
                    int folderId = 0;
                    String fileName = "";
                    String pic = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // If the code field is missing, the default is 1 and the response counts
                        // as success. If the JSON cannot be parsed or has no result object, code
                        // is -999 and counts as failure.
                        code = jsonObject.optInt("code", 1);
                        des = jsonObject.optString("des");
                        available = jsonObject.getJSONObject("result").optLong("Available");
                        availableToken = jsonObject.optJSONObject("result").optString("AvailableToken");
                        fileId = jsonObject.optJSONObject("result").optInt("FileID");
                        folderId = jsonObject.optJSONObject("result").optInt("FolderID");
                        fileName = jsonObject.optJSONObject("result").optString("FileName");
                        pic = jsonObject.optJSONObject("result").optString("Pic");
                    } catch (JSONException e) {
                        code = -999;
                        e.printStackTrace();
                    }

                    // Any positive code counts as success.
                    if (code > 0) {
                        if (currentInfo.getPicType() == 0) FolderActivity.picDirty = true;
                        else if (currentInfo.getPicType() == 1 || currentInfo.getPicType() == 2)
                            FolderActivity.videoDirty = true;
                        //复制到安全目录
                        File saveDir = new File(getFilesDir() + "/" + uid);
                        if (!saveDir.exists()) saveDir.mkdirs();
                        // The private copy is placed under filesDir/uid and named with
                        // CodecUtils.encode of the file name.
                        String newFilePath = saveDir.toString() + "/" + CodecUtils.encode(currentInfo.getFileName());
                        if (AppUtil.copyFile(currentInfo.getFilePath(), newFilePath)) {
                            // The original is deleted when the is_del_pic preference or the row's
                            // own flag asks for it. The media scanner is told about the old path
                            // only if deletion succeeded.
                            if ((getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getBoolean("is_del_pic",
                                    false) || currentInfo.isMustDelLocalPath()) && new File(currentInfo
                                    .getFilePath()).delete())
                                UploadService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + currentInfo.getFilePath())));
                            // The row points at the private copy only when the copy succeeded.
                            // Otherwise it keeps the original path.
                            currentInfo.setFilePath(newFilePath);
                        }

                        // The new available space is stored only if availableToken matches the
                        // token computed from the uid and that value.
                        if (TokenUtil.createToken(uid, available + "").equals(availableToken)) {
                            // The check above passes uid first and the value second, the reverse
                            // of the order used for the request token.
                            UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                            userInfo.setAvailable(available);
                            userInfo.update(userInfo.getID());
                        }
                        //加入本地数据库
                        currentInfo.setStatus(LoadInfoForDB.STATUS_COMPLETE);
                        currentInfo.update(currentInfo.getId());
                        // Stores the server's FileID, FolderID, FileName and Pic together with the
                        // local name, the private path and the size in KB.
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileID(fileId);
                        fileInfo.setFileNameNew(fileName);
                        fileInfo.setPicNew(pic);
                        fileInfo.setFolderID(folderId);
                        fileInfo.setFileSize(currentInfo.getSize() / 1024);
                        fileInfo.setLocalName(currentInfo.getFileName());
                        fileInfo.setSaveLocalName(currentInfo.getFilePath());
                        fileInfo.save();
                        String cachePath = "";
                        // Glide is given the new file name for pictures and the cover image for
                        // videos. Audio gets an empty string.
                        if (currentInfo.getPicType() == 0)
                            cachePath = fileInfo.getFileNameNew();
                        else if (currentInfo.getPicType() == 1)
                            cachePath = fileInfo.getPicNew();
                        else if (currentInfo.getPicType() == 2) cachePath = "";
                        // The bitmap is dropped in onResourceReady, so the only effect is the load
                        // through Glide, including its caching.
                        Glide.with(MyApplication.getInstance()).load(cachePath)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    }
                                });
                        Intent doneIntent = new Intent("com.calrivio.safepic.load");
                        doneIntent.putExtra("intent_broadcast", 2);
                        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(doneIntent);
                        loadPendingList();
                        uploadNext();
                    } else {
                        // A code that is not positive, including -999 for an unreadable reply,
                        // marks the item failed and moves on.
                        currentInfo.setStatus(LoadInfoForDB.STATUS_FAILED);
                        currentInfo.setFailedReason(getResources().getString(R.string.load_upload_failed));
                        currentInfo.update(currentInfo.getId());
                        Intent changeIntent = new Intent("com.calrivio.safepic.load");
                        changeIntent.putExtra("intent_broadcast", 1);
                        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(changeIntent);
                        loadPendingList();
                        uploadNext();
                        if (code != -999 && !TextUtils.isEmpty(des))
                            ;
                    }
                } catch (Exception e) {
                    // An exception while handling the reply is only printed, and this reply then
                    // does not move the queue forward.
                    e.printStackTrace();
                }
            }
        });
    }
}
