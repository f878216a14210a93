/*
 * Checks the folder chooser after sign-in against a local backend. Tapping a row should finish the
 * screen with RESULT_OK and the folder's id and name. Adding a folder through the dialog should
 * list it once the server replies. The choose helper clicks the row and asserts the finished
 * result, so each test only checks the returned extras.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.FileEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFolderActivityTest {
    private Backend backend;
    private String userId;

    @Before
    public void signIn() throws Exception {
        backend = Servers.start();
        userId = FolderActivityTest.signIn(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Taps the row at position and returns the result the screen finished with. */
    private static Intent choose(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_folder);
        // A row view built by the adapter is passed, unlike the grid taps elsewhere that pass
        // null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void choosingAFolderReturnsItsIdAndName() throws Exception {
        Activity screen = Robolectric.buildActivity(SelectFolderActivity.class, new Intent().putExtra("intent_type", 1)).setup().get();
        // settle lets the folder list request finish, and then the backend's first folder of type
        // 1 is the one expected at row 0.
        Replies.settle();
        FileEndpoints.Folder folder = FileEndpoints.folders(userId, 1).get(0);
        Intent result = choose(screen, 0);
        assertEquals(folder.folderId, result.getIntExtra("intent_folderid", -1));
        assertEquals(folder.name, result.getStringExtra("intent_foldername"));
    }

    @Test
    public void addingAFolderListsIt() throws Exception {
        // With no intent_type extra the new folder is later looked up among type 0 folders, the
        // default being tested.
        Activity screen = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        Replies.settle();
        screen.findViewById(R.id.toolbar_iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        // A name of spaces only counts as empty, so confirm stays disabled.
        name.setText("   ");
        assertFalse(confirm.isEnabled()); // an empty name is refused
        // Non-ASCII characters check that the name comes back unchanged in the result.
        name.setText("Trips 旅行");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Replies.settle();

        ListView list = (ListView) screen.findViewById(R.id.lv_folder);
        // The list holds the folder that existed after sign-in plus the new one.
        assertEquals(2, list.getAdapter().getCount());
        Intent result = choose(screen, 1);
        assertEquals("Trips 旅行", result.getStringExtra("intent_foldername"));
        // The new folder is second in the backend's type 0 list, matching list row 1.
        assertEquals(FileEndpoints.folders(userId, 0).get(1).folderId, result.getIntExtra("intent_folderid", -1));
    }
}
