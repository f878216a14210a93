/*
 * Robolectric tests of the transfers screen, UpAndDownActivity, and of its progress ring. Each
 * test seeds LoadInfoForDB rows in the LitePal database with row(), builds MainTabActivity and
 * then UpAndDownActivity, and works the screen through clicks, long-press popups and a confirm
 * dialog. Results are read back from the database, from views on both activities and from the
 * services the app started. UploadServiceTest.row re-reads a saved row by id, because the objects
 * held here are not updated by the screen. Both activities are taken down at the end of each test
 * so the next test starts with neither in the foreground.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.UploadService;
import com.calrivio.safepic.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpAndDownActivityTest {

    /**
     * Saves one download row with the given status and a 1000-byte size; the path under /nowhere
     * points at no file, so only the database row matters to the screen.
     */
    private static LoadInfoForDB row(String name, int status) {
        LoadInfoForDB row = new LoadInfoForDB();
        row.setFileName(name);
        row.setFilePath("/nowhere/" + name);
        row.setLoadType(1);
        row.setStatus(status);
        row.setSize(1000);
        row.save();
        return row;
    }

    @Test
    public void listsPausesAndClearsRows() throws Exception {
        LoadInfoForDB queued = row("queued.jpg", LoadInfoForDB.STATUS_WAITTING);
        row("done.jpg", LoadInfoForDB.STATUS_COMPLETE);
        // Stores space type 1 in "pre_calc", the value UploadServiceTest shows the service storing
        // when space runs out; the space warning checked below depends on it.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .edit().putInt(AppConfig.KEY_SPACE_TYPE, 1).commit();
        // MainTabActivity is built first because the clear step also checks its tv_load_count
        // badge.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = tabs.get();
        // The transfers tab, as MainTabActivity's tab host starts it.
        ActivityController<UpAndDownActivity> transfers = Robolectric.buildActivity(UpAndDownActivity.class, new Intent().putExtra("intent_type", 2)).setup();
        UpAndDownActivity screen = transfers.get();
        // One waiting row and one complete row give a count of 1 on each panel.
        assertEquals("Transferring (1)", ((TextView) screen.findViewById(R.id.tv_loading_with_count)).getText().toString());
        assertEquals("Finished (1)", ((TextView) screen.findViewById(R.id.tv_complete_with_count)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_upload_space_no_enough).getVisibility());

        // A tap on the row's pause panel pauses it and tells the upload service.
        ListView loads = (ListView) screen.findViewById(R.id.lv_load);
        // The adapter builds a fresh row view here, so the pause panel's click listener has to be
        // set inside getView for this tap to work.
        View item = loads.getAdapter().getView(0, null, loads);
        item.findViewById(R.id.fl_pause_panel).performClick();
        assertEquals(LoadInfoForDB.STATUS_PAUSE, UploadServiceTest.row(queued).getStatus());
        // The pause goes to UploadService as a started service carrying intent_load_pause 1, the
        // same extra UploadServiceTest sends to pause an upload.
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), pause.getComponent().getClassName());
        assertEquals(1, pause.getIntExtra("intent_load_pause", 0));

        // Long press, "clear": the unfinished rows go and the tab's count with them.
        loads.getOnItemLongClickListener().onItemLongClick(loads, item, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_clear).performClick();
        assertEquals(0, DataSupport.where("status <> ?", "6").find(LoadInfoForDB.class).size());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_loading_panel).getVisibility());
        // The tab badge on MainTabActivity is hidden as well, so clearing the list also updates
        // the tab host's count.
        assertEquals(View.GONE, main.findViewById(R.id.tv_load_count).getVisibility());

        // "Clear" on the finished panel, confirmed, removes the finished rows.
        screen.findViewById(R.id.tv_complete_clear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted to the main looper before the database is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // "id > 0" matches every row, so no row of any status may be left.
        assertEquals(0, DataSupport.where("id > ?", "0").find(LoadInfoForDB.class).size());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_complete_panel).getVisibility());
        assertTrue(screen.findViewById(R.id.view_separate).getVisibility() == View.VISIBLE);
        // The transfers activity is destroyed first, then the tab host that holds it.
        transfers.pause().stop().destroy(); // the vault leaves the foreground for the next test
        tabs.pause().stop().destroy();
    }

    @Test
    public void progressRingDrawsWithMaxZero() {
        // The test passes as long as draw returns without throwing when the maximum is 0.
        RoundProgressBar ring = new RoundProgressBar(RuntimeEnvironment.getApplication());
        ring.setMax(0);
        ring.draw(new Canvas());
    }

    @Test
    public void deleteTakesTheLongPressedRowAfterAReload() throws Exception {
        // Three rows with status 1; b.jpg sits in the middle, at list position 1.
        LoadInfoForDB first = row("a.jpg", 1), pressed = row("b.jpg", 1), last = row("c.jpg", 1);
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        ActivityController<UpAndDownActivity> transfers = Robolectric.buildActivity(UpAndDownActivity.class).setup();
        ListView loads = (ListView) transfers.get().findViewById(R.id.lv_load);
        // The long press is on position 1, b.jpg, before anything changes.
        loads.getOnItemLongClickListener().onItemLongClick(loads, loads.getAdapter().getView(1, null, loads), 1, 0);
        // Completing a.jpg and sending the "com.calrivio.safepic.load" broadcast makes the screen
        // reload its list. If a.jpg leaves it, position 1 now holds c.jpg, so the delete below
        // must act on the row that was pressed and not on the row now at that position.
        first.setStatus(LoadInfoForDB.STATUS_COMPLETE); // finishes, and the list is reloaded
        first.update(first.getId());
        LocalBroadcastManager.getInstance(transfers.get()).sendBroadcast(new Intent("com.calrivio.safepic.load"));
        // Lets the local broadcast reach the screen's receiver before the delete is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete_row).performClick();
        assertEquals(0, DataSupport.where("id = ?", pressed.getId() + "").find(LoadInfoForDB.class).size());
        // c.jpg keeps status STATUS_WAITTING, which shows it was not the row deleted.
        assertEquals(LoadInfoForDB.STATUS_WAITTING, UploadServiceTest.row(last).getStatus());
        transfers.pause().stop().destroy();
        tabs.pause().stop().destroy();
    }
}
