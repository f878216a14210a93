/*
 * Places one capture both on disk and in the database, then opens CameraRecActivity. It checks
 * that the list shows that row, that the time is formatted in the default time zone, and that
 * tapping the row opens a dialog. The photo is a real 8×8 JPEG, so the screen can decode it.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.CaptureInfoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraRecActivityTest {

    @Test
    public void savedCaptureIsListedAndShown() throws Exception {
        // An unstarted plain activity only supplies filesDir for the photo path.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The file sits in filesDir/capture and is named by the same millisecond value that is
        // stored as its time below.
        File photo = new File(host.getFilesDir(), "capture/1700000000000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CaptureInfoDB row = new CaptureInfoDB();
        row.setPath(photo.getAbsolutePath());
        row.setTime(1700000000000L);
        row.setName(photo.getName());
        row.save();

        Activity screen = Robolectric.buildActivity(CameraRecActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_capture);
        assertEquals(1, list.getAdapter().getCount());
        // The expected text is formatted in the JVM's default time zone, so the screen must use
        // that zone as well.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        assertEquals(time, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_capture_time)).getText().toString());

        // A null view and id 0 are enough here, because only the position selects the row.
        list.performItemClick(null, 0, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
    }
}
