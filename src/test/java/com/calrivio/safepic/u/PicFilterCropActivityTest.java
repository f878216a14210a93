/*
 * Checks that confirming the crop screen writes a new picture and returns its path. A 400 by 300
 * source is made with the pager test's helper, and external storage is reported mounted before the
 * screen opens. The toolbar's right button should finish the screen with RESULT_OK and an
 * intent_path that differs from the source and points at a non-empty file.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calrivio.safepic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicFilterCropActivityTest {

    @Test
    public void cropWritesANewFileAndReturnsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String source = GesPicPagerActivityTest.picture("cover.jpg", 400, 300);
        Activity screen = Robolectric.buildActivity(PicFilterCropActivity.class,
                new Intent().putExtra("intent_path", source)).setup().get();
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // The crop is not finished when the click returns, so the looper runs until the screen is
        // finishing, for at most 5 s.
        Replies.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String cropped = shadowOf(screen).getResultIntent().getStringExtra("intent_path");
        // The returned path must be a new file; an unchanged source would fail here.
        assertNotEquals(source, cropped);
        assertTrue(new File(cropped).length() > 0);
        Bitmap bitmap = BitmapFactory.decodeFile(cropped);
        assertEquals(300, bitmap.getWidth()); // the 320x320 frame, shrunk to fit the 300 pixels high picture
        assertEquals(300, bitmap.getHeight());
    }
}
