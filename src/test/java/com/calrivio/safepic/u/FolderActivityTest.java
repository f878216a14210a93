/*
 * Robolectric tests for the vault's pictures tab, FolderActivity, run against a fresh backend from
 * Servers for each test. Each test first signs in through the calculator screen, which leaves the
 * user id in the "pre_calc" preferences; the tab and the FileEndpoints checks both key on that id.
 * The "safepic.host" property points the app at the backend and is cleared afterwards. Tests drive
 * the list by long-press menus and name dialogs, wait through Replies for the asynchronous
 * answers, then check the screen, the backend's folders and storage, and the LitePal FolderInfo
 * table against each other.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.FolderInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.uuid.DeviceIdUtil;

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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.Backend;
import backend.FileEndpoints;
import backend.Servers;
import backend.StorageEndpoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    /**
     * Set per test in signIn() and stopped in stopBackend(), so no folders carry over between
     * tests.
     */
    private Backend backend;
    /**
     * The id the calculator stored; the FileEndpoints lookups use it to read the backend's view of
     * this user's folders.
     */
    private String userId;

    /** Starts the backend stand-in and makes an account through the calculator, as the app does. */
    static String signIn(Backend backend) throws InterruptedException {
        // Must be set before any activity is built, because the app reads this property to choose
        // where its requests go.
        System.setProperty("safepic.host", backend.address());
        DeviceIdUtil.init(RuntimeEnvironment.getApplication());
        Activity calc = Robolectric.buildActivity(CalcActivity.class, new Intent().putExtra("intent_type", 0)).setup().get();
        CalcActivityTest.type(calc, "1234=1234=");
        // Reads the id back from the same preferences the app writes; the default "" is returned
        // only if the calculator stored nothing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .getString(AppConfig.KEY_USER_ID, "");
    }

    @Before
    public void signIn() throws Exception {
        backend = Servers.start();
        // The instance method delegates to the static helper, which PicGrid-style tests in the
        // same package can call with their own backend.
        userId = signIn(backend);
    }

    @After
    public void stopBackend() {
        // Stopping the server and clearing the property together keeps a later test from sending
        // requests to a dead address.
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /**
     * The vault's pictures tab: MainTabActivity open (its popups' context) and FolderActivity with
     * the tab's intent (Robolectric's TabActivity starts no tab activities itself).
     */
    static FolderActivity picturesTab() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        return Robolectric.buildActivity(FolderActivity.class, new Intent().putExtra("intent_type", 0)).setup().get();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_folder);
    }

    /** Long-presses the folder at list position (the banner is position 0) and taps a menu row. */
    private static void menu(Activity screen, int position, int row) {
        ListView list = list(screen);
        // The listener is called directly with the list standing in for the row view and the
        // position doubling as the id; the position counts the banner header, so the first folder
        // is 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
        // The application shadow returns the most recent popup, so this must follow a long press
        // that shows one, or an older popup's row would be tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
    }

    private static void typeName(String name) {
        // Assumes the newest dialog is a name dialog with an R.id.et field and an R.id.tv_confirm
        // button, as both the add and rename dialogs here are.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static String name(Activity screen, int position) {
        // getItemAtPosition counts the header too, so position 0 is the banner and is never a
        // FolderInfo.
        return ((FolderInfo) list(screen).getItemAtPosition(position)).getFolderName();
    }

    @Test
    public void listsLocalRowsThenTheServersFoldersWithBannerAndFirstStartTip() throws Exception {
        FolderInfo local = new FolderInfo();
        // The local row reuses the server's default folder id, so the server's answer can be
        // matched to this row by id instead of adding a second row.
        local.setFolderID(FileEndpoints.folders(userId, 0).get(0).folderId);
        local.setFolderName("Kept here");
        local.setPicType(0);
        local.save();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Only create() runs, so the list shows the stored row before start and resume trigger the
        // server request.
        ActivityController<FolderActivity> tab = Robolectric.buildActivity(FolderActivity.class, new Intent().putExtra("intent_type", 0)).create();
        FolderActivity screen = tab.get();
        assertEquals("Kept here", name(screen, 1)); // the local row, before the server answers
        // The first-start tip appears only once the screen has started, resumed and become
        // visible.
        tab.start().resume().visible();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.fist_start_tip_content), ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.tv_confirm1).performClick();
        assertFalse(tip.isShowing());

        Replies.settle(); // the folders and the banner
        assertEquals(2, list(screen).getCount()); // banner and the one folder
        // The stored row's name became the server's "Default" while the pictype-0 count stays 1,
        // which proves the row was updated rather than duplicated.
        assertEquals("Default", DataSupport.findFirst(FolderInfo.class).getFolderName()); // row updated, not added
        assertEquals(1, DataSupport.where("pictype = ?", "0").find(FolderInfo.class).size());
        // Clears earlier start records so the next started activity read below is the banner's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.iv_adv).performClick(); // the banner of a non-VIP user
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Setting the VIP flag in the shared preferences and opening a new tab shows how the
        // banner depends on it.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putInt(AppConfig.USER_VIP_KEY, 1).commit();
        FolderActivity again = picturesTab();
        Replies.settle();
        assertFalse(again.findViewById(R.id.iv_adv).hasOnClickListeners()); // no banner for VIP
        // assertSame passes only if no dialog was shown after the first tip, so the tip did not
        // appear a second time.
        assertSame(tip, ShadowDialog.getLatestDialog()); // the first-start tip only once
    }

    @Test
    public void addsRenamesAndDeletesAFolder() throws Exception {
        FolderActivity screen = picturesTab();
        // Two rows are the banner plus the default folder.
        Replies.waitFor(() -> list(screen).getCount() == 2);
        screen.findViewById(R.id.toolbar_iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("  ");
        // The text was set to two spaces, and the confirm button stays disabled for
        // whitespace-only names.
        assertFalse(dialog.findViewById(R.id.tv_confirm).isEnabled()); // an empty name is refused
        typeName("Trips");
        // The count reaches 3 (banner, default, "Trips") only after the backend confirms the new
        // folder.
        Replies.waitFor(() -> list(screen).getCount() == 3);
        assertEquals("Trips", name(screen, 2));

        menu(screen, 2, R.id.ll_edit_foldername);
        typeName("Trips 2025");
        Replies.waitFor(() -> "Trips 2025".equals(name(screen, 2)));
        List<FileEndpoints.Folder> folders = FileEndpoints.folders(userId, 0);
        // The backend lists the default folder first, so the renamed folder is at index 1.
        assertEquals("Trips 2025", folders.get(1).name);

        // Tapping edit on the default folder opens a rename dialog; it is dismissed a few steps
        // below so the next menu call reads a fresh popup.
        menu(screen, 1, R.id.ll_edit_foldername); // the default folder's menu has no delete row
        // The popup read here is still the default folder's, and its delete row is hidden.
        assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_folder_delete).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        menu(screen, 2, R.id.ll_folder_delete);
        Replies.waitFor(() -> list(screen).getCount() == 2);
        // After the delete, only the default folder remains on both the backend and the local
        // table.
        assertEquals(1, FileEndpoints.folders(userId, 0).size());
        assertEquals(1, DataSupport.where("pictype = ?", "0").find(FolderInfo.class).size());
    }

    @Test
    public void setsAFolderCoverEndToEnd() throws Exception {
        UploadServiceTest.keepUploadTokens();
        // Granted before the menu tap, since choosing a cover picture reads from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FolderActivity screen = picturesTab();
        Replies.waitFor(() -> list(screen).getCount() == 2);
        menu(screen, 1, R.id.ll_folder_pic);
        // The pick and the crop answer as PicGridActivityTest and PicFilterCropActivityTest check them.
        String picture = GesPicPagerActivityTest.picture("cover.jpg", 300, 300);
        // The picture is a 300×300 JPEG in the cache directory; its bytes are read now so they can
        // be compared with what storage keeps after the upload.
        byte[] sent = Files.readAllBytes(Paths.get(picture));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's result carries the path as "intent_image"; the screen then starts the crop
        // step, passing the same path as "intent_path".
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_image", picture));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getStringExtra("intent_path"));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("intent_path", picture));

        FileEndpoints.Folder folder = FileEndpoints.folders(userId, 0).get(0);
        // The row's getPicNew() stays empty until the upload and the folder update have both
        // finished.
        Replies.waitFor(() -> !((FolderInfo) list(screen).getItemAtPosition(1)).getPicNew().isEmpty());
        // The cover is a URL beginning with FileEndpoints.FILE_HOST; cutting that prefix off
        // leaves the storage key, whose data must equal the bytes that were sent.
        assertArrayEquals(sent, StorageEndpoints.data(folder.cover.substring(FileEndpoints.FILE_HOST.length())));
        // The list row keeps the cover URL as AppUtil.format returns it, not the raw URL.
        assertEquals(AppUtil.format(folder.cover), ((FolderInfo) list(screen).getItemAtPosition(1)).getPicNew());
    }
}
