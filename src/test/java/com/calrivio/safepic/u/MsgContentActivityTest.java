/*
 * Tests the message board screen against a backend whose BoardEndpoints hold the posted messages,
 * newest first. Setup creates one account and stores its id in the "pre_calc" preferences; tests
 * post messages through board.post before opening the screen. The write helper drives the reply
 * DialogFragment through the main looper, and the assertions compare the adapter's rows with
 * board.messages.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.a.MsgBoardAdapter;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;
import backend.BoardEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgContentActivityTest {
    private Backend backend;
    private BoardEndpoints board;
    private Accounts.Account account;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        Accounts accounts = new Accounts();
        board = BoardEndpoints.register(backend, accounts);
        account = accounts.create("device", "1234");
        System.setProperty("safepic.host", backend.address());
        DeviceIdUtil.init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, account.userId).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Opens the board (it reads no extras) and waits for its first page. */
    private MsgContentActivity open(int rows) throws InterruptedException {
        MsgContentActivity screen = Robolectric.buildActivity(MsgContentActivity.class, new Intent()).setup().get();
        // Waits for an exact row count, so the caller must pass the number the first page will
        // hold.
        Replies.waitFor(() -> adapter(screen).getCount() == rows);
        return screen;
    }

    private static MsgBoardAdapter adapter(MsgContentActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_msgboard);
        // The list has a header and footer, so the MsgBoardAdapter is unwrapped from the
        // HeaderViewListAdapter.
        return (MsgBoardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Opens the write box from the toolbar's pen, types text and presses send. */
    private static DialogFragment write(MsgContentActivity screen, String text) {
        screen.findViewById(R.id.toolbar_iv_right).performClick();
        // Idling the main looper commits the DialogFragment, so findFragmentByTag("reply") can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("reply");
        ((EditText) dialog.getView().findViewById(R.id.et_reply)).setText(text);
        dialog.getView().findViewById(R.id.tv_send).performClick();
        // A second idle runs the work that send posted to the main thread before the test checks
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void listsPagesAndPostsAMessage() throws Exception {
        // Fifteen posts are more than one page, so the second page can be loaded later.
        for (int i = 1; i <= 15; i++) board.post(1, "phone", "message " + i);
        MsgContentActivity screen = open(BoardEndpoints.PAGE_SIZE);
        // The newest message, "message 15", is first in the list.
        assertEquals("message 15", adapter(screen).getData().get(0).getContent());

        ListView list = (ListView) screen.findViewById(R.id.lv_msgboard);
        // The count includes the header and the footer, so count - 2 is the last message row;
        // selecting it triggers the next page.
        list.setSelection(list.getCount() - 2); // the last message (before the footer) shows: the next page loads
        Replies.waitFor(() -> adapter(screen).getCount() == 15);
        // After paging, all 15 rows are shown and the oldest message is at index 14.
        assertEquals("message 1", adapter(screen).getData().get(14).getContent());

        write(screen, "hello board");
        Replies.waitFor(() -> adapter(screen).getCount() == 16);
        // The new message appears at the top both on screen and on the backend.
        assertEquals("hello board", adapter(screen).getData().get(0).getContent());
        assertEquals("hello board", board.messages.get(0).content);
    }

    @Test
    public void anAdministratorDeletesAMessage() throws Exception {
        // The account object is shared with the board, so setting admin before opening the screen
        // lets this user delete messages.
        account.admin = true;
        for (int i = 1; i <= 3; i++) board.post(1, "phone", "message " + i);
        MsgContentActivity screen = open(3);
        ListView list = (ListView) screen.findViewById(R.id.lv_msgboard);
        // With the header at 0 and newest first (3, 2, 1), position 2 is "message 2", which is why
        // 3 and 1 remain.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0); // row 2 after the header

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion happens only after the confirm dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Replies.waitFor(() -> adapter(screen).getCount() == 2);
        assertEquals(2, board.messages.size());
        assertEquals("message 3", board.messages.get(0).content);
        assertEquals("message 1", board.messages.get(1).content);
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        board.post(1, "phone", "message 1");
        MsgContentActivity screen = open(1);
        DialogFragment dialog = write(screen, "   ");
        Replies.settle();

        // A whitespace-only reply shows the input_msg toast, leaves the dialog open, and posts
        // nothing.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.input_msg)));
        assertTrue(dialog.isAdded());
        assertEquals(1, board.messages.size());
        assertEquals(1, adapter(screen).getCount());
    }
}
