/*
 * Exercises the folder files screen against a local backend whose file endpoints hold folders and
 * stored files. The tests cover listing local rows and then the server's first page, select-all
 * and download, moving and deleting, opening a player for each file type, and showing the server's
 * message when a delete is refused. Before each test the user signs in and the static
 * mobileUploadAllowed flag is set to false; after each test the backend is stopped. The helpers
 * open the screen with the extras a folder list sends, tap grid cells, and click rows in the
 * latest popup window, which holds the load and delete choices.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.jcvideoplayer.JCVideoPlayer;
import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.FileEndpoints;
import backend.FolderFileEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {
    private Backend backend;
    private String userId;

    @Before
    public void signIn() throws Exception {
        backend = Servers.start();
        userId = FolderActivityTest.signIn(backend);
        // This is a static field that outlives a single test, so it is set here to give every test
        // the same starting value.
        AppConfig.mobileUploadAllowed = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** The folder's files screen as FolderActivity opens it; created only (the server not yet answered). */
    private static ActivityController<PicDetailActivity> open(FileEndpoints.Folder folder) {
        // Callers that need the server's page continue the lifecycle with
        // start().resume().visible().
        return Robolectric.buildActivity(PicDetailActivity.class, new Intent().putExtra("intent_title", folder.name)
                .putExtra("intent_folderid", folder.folderId).putExtra("intent_type", folder.type)).create();
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.gv_pic_detail);
    }

    private static void tap(Activity screen, int position) {
        // No view is passed, and the position doubles as the row id.
        grid(screen).performItemClick(null, position, position);
    }

    private static void popupRow(int row) {
        // The popup is taken from the application's shadow, and row is a view id inside its
        // content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    @Test
    public void listsLocalRowsThenTheFirstPageSelectsAllAndDownloads() throws Exception {
        FileEndpoints.Folder folder = FileEndpoints.folders(userId, 0).get(0);
        // The <= bound stores PAGE_SIZE + 1 files, one more than a page. If the page size were 20,
        // 21 files go up and exactly 20 must be listed, which proves only the first page was
        // fetched.
        for (int i = 0; i <= FolderFileEndpoints.PAGE_SIZE; i++) FileEndpoints.store(folder.folderId, "p" + i + ".jpg", new byte[]{1, 2, 3});
        FileInfo local = new FileInfo();
        local.setFolderID(folder.folderId);
        // A row saved only in the local database for this folder is what the grid shows before any
        // reply arrives.
        local.setFileID(999);
        local.save();
        ActivityController<PicDetailActivity> controller = open(folder);
        PicDetailActivity screen = controller.get();
        assertEquals(1, grid(screen).getCount()); // the local row, before the server answers
        controller.start().resume().visible();
        // The count settles at exactly PAGE_SIZE, so the server's page replaces the local row
        // instead of being added to it.
        Replies.waitFor(() -> grid(screen).getCount() == FolderFileEndpoints.PAGE_SIZE);
        assertEquals(FolderFileEndpoints.PAGE_SIZE, grid(screen).getCount());
        // File ids follow store order, so the last file stored, id PAGE_SIZE + 1, is expected at
        // position 0.
        assertEquals(FolderFileEndpoints.PAGE_SIZE + 1, ((FileInfo) grid(screen).getItemAtPosition(0)).getFileID()); // newest first

        assertTrue(grid(screen).isShown()); // outside select mode too
        screen.findViewById(R.id.toolbar_tv_right).performClick(); // select mode
        screen.findViewById(R.id.tv_select_all).performClick();
        // The left toolbar text counts the selection, and the select-all label turns into its
        // undo.
        assertEquals(screen.getString(R.string.choose_pic_with_count, FolderFileEndpoints.PAGE_SIZE),
                ((TextView) screen.findViewById(R.id.toolbar_tv_left)).getText().toString());
        assertEquals(screen.getString(R.string.unselect_all), ((TextView) screen.findViewById(R.id.tv_select_all)).getText().toString());

        screen.findViewById(R.id.tv_load).performClick();
        popupRow(R.id.ll_download_album);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // not on Wi-Fi: go on
        // Idling runs the posted work that writes the transfer rows and starts the service before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // There is one LoadInfoForDB row with status 1 for each selected file, so PAGE_SIZE rows
        // in all.
        assertEquals(FolderFileEndpoints.PAGE_SIZE, DataSupport.where("status = ?", "1").find(LoadInfoForDB.class).size());
        assertEquals(DownloadService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void movesAndDeletesChosenFiles() throws Exception {
        FileEndpoints.Folder folder = FileEndpoints.folders(userId, 0).get(0);
        // This second folder is the move target.
        FileEndpoints.Folder trips = FileEndpoints.addFolder(userId, 0, "Trips", false);
        for (int i = 0; i < 3; i++) FileEndpoints.store(folder.folderId, "p" + i + ".jpg", new byte[]{1});
        PicDetailActivity screen = open(folder).start().resume().visible().get();
        Replies.waitFor(() -> grid(screen).getCount() == 3);

        screen.findViewById(R.id.toolbar_tv_right).performClick();
        tap(screen, 0);
        int moved = ((FileInfo) grid(screen).getItemAtPosition(0)).getFileID();
        screen.findViewById(R.id.tv_move).performClick();
        // Moving asks SelectFolderActivity for a folder. The test answers with RESULT_OK and
        // intent_folderid, as that screen does.
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectFolderActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("intent_folderid", trips.folderId));
        Replies.waitFor(() -> grid(screen).getCount() == 2);
        // After the move, the target's count on the backend and the file's local row both point at
        // Trips.
        assertEquals(1, trips.count);
        assertEquals(trips.folderId, DataSupport.where("fileid = ?", "" + moved).findFirst(FileInfo.class).getFolderID());

        // Of the two files left, position 1 is picked for the delete.
        tap(screen, 1);
        screen.findViewById(R.id.tv_delete).performClick();
        popupRow(R.id.ll_delete);
        Replies.waitFor(() -> grid(screen).getCount() == 1);
        assertEquals(1, folder.count);
        // A RESULT_OK result is expected to be set for the caller once files were deleted.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void tapsOpenThePictureVideoAndAudioPlayers() throws Exception {
        FileEndpoints.Folder pictures = FileEndpoints.folders(userId, 0).get(0);
        FileEndpoints.store(pictures.folderId, "p.jpg", new byte[]{1});
        PicDetailActivity screen = open(pictures).start().resume().visible().get();
        Replies.waitFor(() -> grid(screen).getCount() == 1);
        tap(screen, 0);
        // A picture tap opens a viewer that receives the paths in the intent_images array.
        assertNotNull(shadowOf(screen).getNextStartedActivity().getStringArrayExtra("intent_images"));

        // A folder of type 1 holds both videos and audio.
        FileEndpoints.Folder videos = FileEndpoints.folders(userId, 1).get(0);
        FileEndpoints.store(videos.folderId, "v.mp4", new byte[]{1});
        FileEndpoints.store(videos.folderId, "a.mp3", new byte[]{1});
        PicDetailActivity media = open(videos).start().resume().visible().get();
        Replies.waitFor(() -> grid(media).getCount() == 2);
        tap(media, 0); // newest first: the audio
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(RecordSoundActivity.class.getName(), play.getComponent().getClassName());
        // intent_record_type 1 opens the recorder screen in playback mode, the same extra
        // RecordSoundActivityTest uses to play a saved take.
        assertEquals(1, play.getIntExtra("intent_record_type", 0));
        tap(media, 1);
        assertEquals(JCVideoPlayer.class.getName(), shadowOf(media).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedDeleteShowsTheServersMessage() throws Exception {
        FileEndpoints.Folder gone = new FileEndpoints.Folder(); // deleted on another device: code 0, no result
        gone.folderId = 999;
        FileInfo local = new FileInfo();
        local.setFolderID(999);
        local.setFileID(5);
        local.save();
        // The backend has no folder 999, so the test relies on the saved local file 5 staying at
        // position 0.
        PicDetailActivity screen = open(gone).start().resume().visible().get();
        Replies.settle();
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        tap(screen, 0);
        screen.findViewById(R.id.tv_delete).performClick();
        popupRow(R.id.ll_delete);
        Replies.settle();
        // The toast carries the text of the server's refusal.
        assertTrue(ShadowToast.showedToast("No such folder"));
    }
}
