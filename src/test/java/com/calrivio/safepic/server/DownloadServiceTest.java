/*
 * Runs DownloadService under Robolectric against a local test backend, using download rows queued
 * in the LitePal database as the detail screen would queue them. Setup points the app at the
 * backend through a system property, stores a signed-in user id, and records each local
 * broadcast's intent_broadcast value. Teardown stops the backend and clears the property. The
 * tests cover a completed download with its cache file and per-user private copy, pausing, an
 * unreachable address, and a failed local copy.
 */
package com.calrivio.safepic.server;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.u.Replies;
import com.calrivio.safepic.util.CodecUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.FileEndpoints;
import backend.Servers;

import static com.calrivio.safepic.u.UploadServiceTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Backend backend;
    private String userId;
    /**
     * Filled by the receiver on the main looper; the first test waits for the value 2 before
     * checking the finished row.
     */
    private final List<Integer> broadcasts = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        backend = Servers.start();
        // Set before any service is built, and cleared in stopBackend so a later test never sees a
        // stale host.
        System.setProperty("safepic.host", backend.address());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        userId = "10001"; // the signed-in account names the private folder
        // Written to the same pre_calc preferences under AppConfig.KEY_USER_ID, which is where the
        // private folder name is taken from.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .edit().putString(AppConfig.KEY_USER_ID, userId).commit();
        // Registered before any service is created, so no broadcast from create() can be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as 0.
                broadcasts.add(intent.getIntExtra("intent_broadcast", 0));
            }
        }, new IntentFilter("com.calrivio.safepic.load"));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** The FileInfo row of a listed server file and the download row PicDetailActivity queues for it. */
    private LoadInfoForDB queue(int fileId, String name, String address) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileID(fileId);
        fileInfo.setLocalName(name);
        fileInfo.setFileNameNew(new StringBuilder(address).reverse().toString()); // sent reversed
        fileInfo.save();
        LoadInfoForDB loadInfo = new LoadInfoForDB();
        loadInfo.setFileID(fileId);
        loadInfo.setFileName(fileInfo.getLocalName());
        // Removes every "/320" from the stored reversed address: for example, "a/320/b" becomes
        // "a/b".
        loadInfo.setFilePath(fileInfo.getFileNameNew().replace("/320", ""));
        loadInfo.setLoadType(2);
        loadInfo.setStatus(1);
        loadInfo.save();
        return loadInfo;
    }

    @Test
    public void downloadsAStoredFileIntoTheCacheAndAPrivateCopy() throws Exception {
        // 50,000 bytes of 7 let both the cache file and the private copy be compared byte for
        // byte.
        byte[] data = new byte[50000];
        Arrays.fill(data, (byte) 7);
        // Uses the first folder the test backend lists for this user under parent 0.
        int folderId = FileEndpoints.folders(userId, 0).get(0).folderId;
        FileEndpoints.StoredFile stored = FileEndpoints.store(folderId, "beach.jpg", data);
        LoadInfoForDB loadInfo = queue(stored.fileId, "beach.jpg", stored.address());

        // create() alone starts work on the queued row; no start command is sent.
        Robolectric.buildService(DownloadService.class).create();
        // Blocks until the receiver has recorded 2.
        Replies.waitFor(() -> broadcasts.contains(2));

        LoadInfoForDB done = row(loadInfo);
        assertEquals(LoadInfoForDB.STATUS_COMPLETE, done.getStatus());
        // The cache file is named fileId_localName: file 5 would be cached as "5_beach.jpg".
        String cacheName = stored.fileId + "_beach.jpg";
        assertEquals(new File(AppConfig.PIC_CACHE_DIR, cacheName).getAbsolutePath(), done.getFilePath());
        assertArrayEquals(data, Files.readAllBytes(new File(done.getFilePath()).toPath()));
        // The private copy lives in filesDir/<userId> under the CodecUtils-encoded cache name, not
        // under the plain one.
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/" + userId, CodecUtils.encode(cacheName));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        FileInfo fileInfo = DataSupport.where("fileid = ?", stored.fileId + "").find(FileInfo.class).get(0);
        // The FileInfo row points at the private copy, while the download row points at the cache
        // file.
        assertEquals(copy.getPath(), fileInfo.getSaveLocalName());
        assertTrue(broadcasts.contains(2));
    }

    @Test
    public void pauseKeepsTheRowPaused() throws Exception {
        int folderId = FileEndpoints.folders(userId, 0).get(0).folderId;
        // A larger file than in the first test, so the row is still loading when the pause command
        // arrives.
        FileEndpoints.StoredFile stored = FileEndpoints.store(folderId, "song.mp3", new byte[200000]);
        LoadInfoForDB loadInfo = queue(stored.fileId, "song.mp3", stored.address());

        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The row is already marked loading right after create, before any command is sent.
        assertEquals(LoadInfoForDB.STATUS_LOADING, row(loadInfo).getStatus());
        // The pause flag goes in as a start command with start id 1.
        service.withIntent(new Intent().putExtra("intent_load_pause", 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the queue is reloaded without it
        assertEquals(LoadInfoForDB.STATUS_PAUSE, row(loadInfo).getStatus());
    }

    @Test
    public void aMissingFileFails() throws Exception {
        LoadInfoForDB loadInfo = queue(99, "gone.jpg", "http://127.0.0.1:1/files/gone.jpg"); // nothing listens there
        Robolectric.buildService(DownloadService.class).create();
        // Polls the row itself, because this case is checked by its stored status rather than by a
        // broadcast.
        Replies.waitFor(() -> row(loadInfo).getStatus() == LoadInfoForDB.STATUS_FAILED);
        LoadInfoForDB failed = row(loadInfo);
        assertEquals(LoadInfoForDB.STATUS_FAILED, failed.getStatus());
        // The failure reason is the load_down_failed string resolved in the application's locale.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.calrivio.safepic.R.string.load_down_failed), failed.getFailedReason());
    }

    @Test
    public void aFailedLocalCopyFails() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "here.jpg");
        Files.write(local.toPath(), new byte[100]);
        new File(AppConfig.PIC_CACHE_DIR, "98_here.jpg").mkdirs(); // the cache name cannot be written
        // The address "x" is replaced just below by a path on the device, so the row points at an
        // existing local file.
        LoadInfoForDB loadInfo = queue(98, "here.jpg", "x");
        loadInfo.setFilePath(local.getPath());
        loadInfo.update(loadInfo.getId());
        // No wait follows create, so the failure must already be stored when create returns.
        Robolectric.buildService(DownloadService.class).create();
        LoadInfoForDB failed = row(loadInfo);
        assertEquals(LoadInfoForDB.STATUS_FAILED, failed.getStatus());
        // The failed row keeps its original local path rather than taking a cache path.
        assertEquals(local.getPath(), failed.getFilePath());
    }
}
