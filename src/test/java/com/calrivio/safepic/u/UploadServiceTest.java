package com.calrivio.safepic.u;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.UploadService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import backend.FileEndpoints;
import backend.Servers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private Backend backend;
    static String userId;

    /** Asks GetServerStamp for the upload tokens and stores them as StartActivity would: refused by its signature check here, it stores none. */
    static void keepUploadTokens() throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        String stamp = "" + System.currentTimeMillis();
        Map<String, String> param = new HashMap<>();
        param.put("timestamp", stamp);
        param.put("token", TokenUtil.createToken("", stamp));
        HttpUtils.request("https://route.app.example/GetServerStamp.ashx", param, new HttpCallback() {
            @Override
            public void onResult(String response) {
                JSONObject result = JSON.parseObject(response).getJSONObject("result");
                prefs.edit().putString(AppConfig.KEY_UP_TOKEN_PIC, TokenUtil.encrypt(result.getString("UpTokenPic")))
                        .putString(AppConfig.KEY_UP_TOKEN_VIDEO, TokenUtil.encrypt(result.getString("UpTokenVideo"))).commit();
            }
        });
        Replies.waitFor(() -> prefs.contains(AppConfig.KEY_UP_TOKEN_VIDEO));
    }

    @Before
    public void setUp() throws Exception {
        backend = Servers.start();
        userId = FolderActivityTest.signIn(backend);
        keepUploadTokens();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** An upload row as PicGridActivity queues it for a file of this many bytes. */
    static LoadInfoForDB queue(String name, int type, int folderId, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] data = new byte[bytes];
        Arrays.fill(data, (byte) name.length());
        Files.write(file.toPath(), data);
        LoadInfoForDB row = new LoadInfoForDB();
        row.setFileName(name);
        row.setFolderID(folderId);
        row.setFilePath(file.getPath());
        row.setLoadType(1);
        row.setPicType(type);
        row.setStatus(1);
        row.setSize(bytes);
        row.setDuration(2500);
        row.save();
        return row;
    }

    public static LoadInfoForDB row(LoadInfoForDB loadInfo) {
        return DataSupport.where("id = ?", loadInfo.getId() + "").find(LoadInfoForDB.class).get(0);
    }

    @Test
    public void uploadsTwoPicturesIntoTheFolderAndPrivateCopies() throws Exception {
        int folderId = FileEndpoints.folders(userId, 0).get(0).folderId;
        LoadInfoForDB first = queue("a.jpg", 0, folderId, 3000), second = queue("bb.jpg", 0, folderId, 5000);
        Robolectric.buildService(UploadService.class).create();
        Replies.waitFor(() -> row(second).getStatus() == LoadInfoForDB.STATUS_COMPLETE);

        for (LoadInfoForDB done : Arrays.asList(row(first), row(second))) {
            assertEquals(LoadInfoForDB.STATUS_COMPLETE, done.getStatus());
            File copy = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/" + userId, CodecUtils.encode(done.getFileName()));
            assertEquals(copy.getPath(), done.getFilePath());
            List<FileInfo> infos = DataSupport.where("localname = ?", done.getFileName()).find(FileInfo.class);
            assertEquals(copy.getPath(), infos.get(0).getSaveLocalName());
            assertEquals(folderId, infos.get(0).getFolderID());
            byte[] sent = new byte[(int) done.getSize()];
            Arrays.fill(sent, (byte) done.getFileName().length());
            assertArrayEquals(sent, Files.readAllBytes(copy.toPath()));
        }
        assertEquals(2, FileEndpoints.folders(userId, 0).get(0).count);
        assertEquals(1024 * 1024 - 2 - 4, DataSupport.findFirst(UserInfo.class).getAvailable());
    }

    @Test
    public void uploadsAVideoInChunks() throws Exception {
        int folderId = FileEndpoints.folders(userId, 1).get(0).folderId;
        LoadInfoForDB video = queue("clip.mp4", 1, folderId, 5000000); // above the 2 MiB threshold: two blocks
        Robolectric.buildService(UploadService.class).create();
        Replies.waitFor(() -> row(video).getStatus() == LoadInfoForDB.STATUS_COMPLETE);
        assertEquals(LoadInfoForDB.STATUS_COMPLETE, row(video).getStatus());
        assertTrue(row(video).getQiuNiuKey().endsWith(".mp4"));
        assertEquals(1, FileEndpoints.folders(userId, 1).get(0).count);
        FileInfo stored = DataSupport.where("localname = ?", "clip.mp4").find(FileInfo.class).get(0);
        try (InputStream served = new URL(stored.getFileNameNew()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(row(video).getFilePath()).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void notEnoughSpaceFailsTheQueue() throws Exception {
        UserInfo user = DataSupport.findFirst(UserInfo.class);
        user.setAvailable(1);
        user.update(user.getID());
        LoadInfoForDB big = queue("big.jpg", 0, 1, 2000), next = queue("next.jpg", 0, 1, 10);
        Robolectric.buildService(UploadService.class).create();
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(big).getStatus());
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(next).getStatus());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .getInt(AppConfig.KEY_SPACE_TYPE, 0));
    }

    @Test
    public void pauseKeepsTheRowPaused() throws Exception {
        CountDownLatch paused = new CountDownLatch(1);
        backend.on("", (p, ex) -> { // the storage holds the upload until the pause is in, then refuses it
            try {
                paused.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return null;
        });
        LoadInfoForDB row = queue("p.jpg", 0, FileEndpoints.folders(userId, 0).get(0).folderId, 2000000);
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        service.withIntent(new Intent().putExtra("intent_load_pause", 1)).startCommand(0, 1);
        paused.countDown();
        Replies.waitFor(() -> ShadowLog.getLogsForTag("qiniu").stream().anyMatch(log -> log.msg.contains(",\r\n"))); // the refused upload's end, as UploadService logs it
        assertEquals(LoadInfoForDB.STATUS_PAUSE, row(row).getStatus());
    }
}
