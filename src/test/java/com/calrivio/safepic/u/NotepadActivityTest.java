/*
 * Checks that a note typed into the notepad's add dialog reaches a local backend and then shows up
 * as the only list row, with its title, its content and a time. A fresh backend is started before
 * each test. After each test it is stopped and the safepic.host property is cleared, so no later
 * test carries the address of a stopped server.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Servers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotepadActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    @Test
    public void noteIsAddedAndListed() throws Exception {
        FolderActivityTest.signIn(backend);

        // setup() runs create, start and resume. The list is asserted empty before any note is
        // added, so the single row found later can only be the new note.
        Activity notepad = Robolectric.buildActivity(NotepadActivity.class).setup().get();
        final ListView list = (ListView) notepad.findViewById(R.id.lv_notepad);
        assertEquals(0, list.getAdapter().getCount());

        // The toolbar's right button opens the add form. It is fetched as the latest AlertDialog,
        // and its fields are filled before the positive button is pressed.
        notepad.findViewById(R.id.toolbar_tv_right).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.et_note_title)).setText("Shopping");
        ((EditText) form.findViewById(R.id.et_note_content)).setText("Milk, bread");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving goes through the backend, so the looper is run until the adapter gains a row, for
        // at most 5 s, before the rows are counted.
        Replies.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        // The row view is built straight from the adapter, since Robolectric lays nothing out on
        // its own.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Shopping", ((TextView) row.findViewById(R.id.tv_note_title)).getText().toString());
        assertEquals("Milk, bread", ((TextView) row.findViewById(R.id.tv_note_content)).getText().toString());
        // Only non-emptiness is checked for the time, because its text depends on the clock.
        assertEquals(false, ((TextView) row.findViewById(R.id.tv_note_time)).getText().toString().isEmpty());
    }
}
