/*
 * Tests UploadService end to end against a backend started for each test. setUp signs in an
 * account, keeps its id in userId and asks for upload tokens. A test then queues rows with
 * queue(), which writes a real file into the cache folder. Building the service with create()
 * alone starts working through the queue. Tests poll the database through row() until a status
 * changes, then check the stored rows, the copies kept on the device and what the backend holds.
 * Some tests replace storage endpoints with backend.on handlers and use latches to decide when a
 * storage reply arrives relative to a pause intent.
 */
package com.calrivio.safepic.u;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private Backend backend;
    /**
     * The signed-in account id, set by setUp and used to look up the backend's folders and the
     * private copy's folder.
     */
    static String userId;

    /** Asks GetServerStamp for the upload tokens and stores them as StartActivity would: refused by its signature check here, it stores none. */
    static void keepUploadTokens() throws InterruptedException {
        // The same "pre_calc" preferences the service and the screens read the tokens and the
        // space type from.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        String stamp = "" + System.currentTimeMillis();
        Map<String, String> param = new HashMap<>();
        param.put("timestamp", stamp);
        // The request is signed with a token made from the current time in milliseconds, also sent
        // as the timestamp.
        param.put("token", TokenUtil.createToken("", stamp));
        HttpUtils.request("https://route.app.example/GetServerStamp.ashx", param, new HttpCallback() {
            @Override
            public void onResult(String response) {
                // Both tokens are stored encrypted with TokenUtil.encrypt; the wait below watches
                // for the video token, the second one written.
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
        // Clears the host that setUp's sign-in pointed at the backend.
        System.clearProperty("safepic.host");
    }

    /** An upload row as PicGridActivity queues it for a file of this many bytes. */
    static LoadInfoForDB queue(String name, int type, int folderId, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] data = new byte[bytes];
        // Every byte of the file equals the name's length, so its content can be rebuilt from name
        // and size: "a.jpg" gives 3000 bytes of 5 and "bb.jpg" gives 5000 bytes of 6.
        Arrays.fill(data, (byte) name.length());
        Files.write(file.toPath(), data);
        LoadInfoForDB row = new LoadInfoForDB();
        row.setFileName(name);
        row.setFolderID(folderId);
        row.setFilePath(file.getPath());
        row.setLoadType(1);
        row.setPicType(type);
        // A row saved with status 1 and a 2500 duration, with the name, folder, path, type and
        // size given.
        row.setStatus(1);
        row.setSize(bytes);
        row.setDuration(2500);
        row.save();
        return row;
    }

    /**
     * Re-reads the row by id, because the service updates the database and not the caller's
     * object; get(0) throws if the row has been deleted.
     */
    public static LoadInfoForDB row(LoadInfoForDB loadInfo) {
        return DataSupport.where("id = ?", loadInfo.getId() + "").find(LoadInfoForDB.class).get(0);
    }

    @Test
    public void uploadsTwoPicturesIntoTheFolderAndPrivateCopies() throws Exception {
        int folderId = FileEndpoints.folders(userId, 0).get(0).folderId;
        LoadInfoForDB first = queue("a.jpg", 0, folderId, 3000), second = queue("bb.jpg", 0, folderId, 5000);
        // create() alone starts the queue; no start command is sent.
        Robolectric.buildService(UploadService.class).create();
        // Both rows are queued in one go, and second is the later one, so the wait is on second
        // reaching STATUS_COMPLETE.
        Replies.waitFor(() -> row(second).getStatus() == LoadInfoForDB.STATUS_COMPLETE);

        for (LoadInfoForDB done : Arrays.asList(row(first), row(second))) {
            assertEquals(LoadInfoForDB.STATUS_COMPLETE, done.getStatus());
            // The kept copy is expected in the files folder under the user id, named with
            // CodecUtils.encode of the file name, and the row's path must now point at it.
            File copy = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/" + userId, CodecUtils.encode(done.getFileName()));
            assertEquals(copy.getPath(), done.getFilePath());
            List<FileInfo> infos = DataSupport.where("localname = ?", done.getFileName()).find(FileInfo.class);
            assertEquals(copy.getPath(), infos.get(0).getSaveLocalName());
            assertEquals(folderId, infos.get(0).getFolderID());
            // Rebuilds the expected content from the row's size and name length (see queue) and
            // compares it with the copy byte for byte.
            byte[] sent = new byte[(int) done.getSize()];
            Arrays.fill(sent, (byte) done.getFileName().length());
            assertArrayEquals(sent, Files.readAllBytes(copy.toPath()));
        }
        // The backend's folder now counts both uploads.
        assertEquals(2, FileEndpoints.folders(userId, 0).get(0).count);
        assertEquals(1024 * 1024 - 2 - 4, DataSupport.findFirst(UserInfo.class).getAvailable());
    }

    @Test
    public void uploadsAVideoInChunks() throws Exception {
        int folderId = FileEndpoints.folders(userId, 1).get(0).folderId;
        // 5000000 bytes is above the 2 MiB threshold named below, so the upload goes through block
        // requests.
        LoadInfoForDB video = queue("clip.mp4", 1, folderId, 5000000); // above the 2 MiB threshold: two blocks
        Robolectric.buildService(UploadService.class).create();
        Replies.waitFor(() -> row(video).getStatus() == LoadInfoForDB.STATUS_COMPLETE);
        assertEquals(LoadInfoForDB.STATUS_COMPLETE, row(video).getStatus());
        assertTrue(row(video).getQiuNiuKey().endsWith(".mp4"));
        assertEquals(1, FileEndpoints.folders(userId, 1).get(0).count);
        FileInfo stored = DataSupport.where("localname = ?", "clip.mp4").find(FileInfo.class).get(0);
        // Fetches the stored video from the address in getFileNameNew and compares it with the
        // local copy, which shows the blocks were put together in order.
        try (InputStream served = new URL(stored.getFileNameNew()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(row(video).getFilePath()).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void notEnoughSpaceFailsTheQueue() throws Exception {
        UserInfo user = DataSupport.findFirst(UserInfo.class);
        // Leaves 1 of available space for the stored user, too little for the 2000-byte file.
        user.setAvailable(1);
        user.update(user.getID());
        LoadInfoForDB big = queue("big.jpg", 0, 1, 2000), next = queue("next.jpg", 0, 1, 10);
        // There is no wait: both rows must be failed as soon as create returns, the small second
        // one included, and the space type 1 the transfers screen warns about must be stored.
        Robolectric.buildService(UploadService.class).create();
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(big).getStatus());
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(next).getStatus());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .getInt(AppConfig.KEY_SPACE_TYPE, 0));
    }

    @Test
    public void pauseKeepsTheRowPaused() throws Exception {
        CountDownLatch paused = new CountDownLatch(1);
        // The handler blocks on the latch, so the refusal can only come after the pause intent
        // below has been handled.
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
        // 2000000 bytes stays under the 2 MiB threshold named in uploadsAVideoInChunks.
        LoadInfoForDB row = queue("p.jpg", 0, FileEndpoints.folders(userId, 0).get(0).folderId, 2000000);
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        // The pause arrives while the upload is held, and the latch is released only afterwards.
        service.withIntent(new Intent().putExtra("intent_load_pause", 1)).startCommand(0, 1);
        paused.countDown();
        Replies.waitFor(() -> ShadowLog.getLogsForTag("qiniu").stream().anyMatch(log -> log.msg.contains(",\r\n"))); // the refused upload's end, as UploadService logs it
        // The late 503 must not turn the paused row into a failed one.
        assertEquals(LoadInfoForDB.STATUS_PAUSE, row(row).getStatus());
    }

    @Test
    public void aVideoWithoutThumbnailGetsNoneOfThePreviousVideo() throws Exception {
        int folderId = FileEndpoints.folders(userId, 1).get(0).folderId;
        String framed = queue("one.mp4", 1, folderId, 3000).getFilePath();
        // Only one.mp4 gets width, height, duration and a frame, so only it can yield a thumbnail.
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION})
            ShadowMediaMetadataRetriever.addMetadata(framed, key, "8");
        ShadowMediaMetadataRetriever.addFrame(framed, 4000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // two.mp4 is queued after the framed video, so a thumbnail carried over from the previous
        // video would show up on it.
        LoadInfoForDB plain = queue("two.mp4", 1, folderId, 3000);
        Robolectric.buildService(UploadService.class).create();
        Replies.waitFor(() -> row(plain).getStatus() == LoadInfoForDB.STATUS_COMPLETE);
        // The two FileInfo rows are taken in the order they were stored: one.mp4 first, then
        // two.mp4.
        List<FileInfo> infos = DataSupport.where("localname like ?", "%.mp4").find(FileInfo.class);
        assertTrue(!infos.get(0).getPicNew().equals(infos.get(0).getFileNameNew())); // the first shows its thumbnail
        assertEquals(infos.get(1).getFileNameNew(), infos.get(1).getPicNew()); // the second, with none, shows itself
    }

    @Test
    public void refusedSubmitFailsTheItemAndTheQueueGoesOn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, "0").commit(); // an account the backend does not know: code 0, no result
        LoadInfoForDB first = queue("e.jpg", 0, 1, 10), next = queue("f.jpg", 0, 1, 10);
        Robolectric.buildService(UploadService.class).create();
        // Waiting on the later row shows the queue went on after the first failure, and both end
        // STATUS_FAILED.
        Replies.waitFor(() -> row(next).getStatus() == LoadInfoForDB.STATUS_FAILED);
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(first).getStatus());
        assertEquals(LoadInfoForDB.STATUS_FAILED, row(next).getStatus());
    }

    @Test
    public void aPausedUploadEndingLateLeavesTheNextItem() throws Exception {
        CountDownLatch held = new CountDownLatch(1), late = new CountDownLatch(1);
        // Reads the whole first block, signals held, and answers 503 from a new thread, so the
        // handler returns while the exchange stays open until late is counted down.
        backend.on("mkblk", (p, ex) -> { // the storage takes the paused upload's first block and refuses it late
            ex.getRequestBody().readAllBytes();
            held.countDown();
            new Thread(() -> {
                try {
                    late.await();
                    ex.sendResponseHeaders(503, -1);
                } catch (InterruptedException | IOException e) {
                    throw new IllegalStateException(e);
                }
                ex.close();
            }).start();
            return null;
        });
        int folderId = FileEndpoints.folders(userId, 0).get(0).folderId;
        // big.jpg, at 3000000 bytes, is above the 2 MiB threshold, so its upload reaches the mkblk
        // handler; s.jpg, at 10 bytes, does not.
        LoadInfoForDB paused = queue("big.jpg", 0, folderId, 3000000), next = queue("s.jpg", 0, folderId, 10);
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        // The pause is sent only once the first block has reached the storage, so it hits an
        // upload in flight.
        Replies.waitFor(() -> held.getCount() == 0);
        service.withIntent(new Intent().putExtra("intent_load_pause", 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the queue restarts with the next item
        Replies.waitFor(() -> row(next).getStatus() == LoadInfoForDB.STATUS_COMPLETE);
        // The paused upload's refusal is released only after the next item has completed.
        late.countDown();
        Replies.waitFor(() -> ShadowLog.getLogsForTag("qiniu").stream().filter(log -> log.msg.contains(",\r\n")).count() == 2); // both uploads' ends
        // The late failure must leave the paused row STATUS_PAUSE and the next row
        // STATUS_COMPLETE.
        assertEquals(LoadInfoForDB.STATUS_PAUSE, row(paused).getStatus());
        assertEquals(LoadInfoForDB.STATUS_COMPLETE, row(next).getStatus());
    }
}
