/*
 * Tests the picker that lists media-store pictures and videos. A test provider registered under
 * MediaStore.AUTHORITY answers every query from one static row list. mediaPictures writes real
 * picture files and fills that list. The first test checks that a pick returns the chosen path,
 * with newer files listed first. The second checks that a file size above the int range survives
 * as a long in the grid's PicInfo.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.PicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicGridActivityTest {
    /** The media store's picture and video rows, as the platform's provider answers them (the fields the app reads). */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The list is static so mediaPictures can fill it and the provider can read it. It is
         * shared across tests and cleared at each fill.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The URI, projection, selection and sort order are all ignored and every row is returned
         * in list order, so any order on screen is the app's own.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Video.VideoColumns.DURATION});
            // copyOf pads each row to five columns. A four-value row from mediaPictures gets a
            // null duration.
            for (Object[] row : rows) cursor.addRow(Arrays.copyOf(row, 5));
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts pictures in the media store; returns their paths. */
    static String[] mediaPictures(String... names) throws Exception {
        // The provider is registered before the rows are reset, and each call registers it again.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        MediaStoreRows.rows.clear();
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = GesPicPagerActivityTest.picture(names[i], 400, 300);
            // The id is i + 1, the title is the name, DATA is the path and SIZE is the real file
            // length; the duration is left out.
            MediaStoreRows.rows.add(new Object[]{i + 1, names[i], paths[i], new File(paths[i]).length()});
        }
        return paths;
    }

    @Test
    public void pickingAPictureReturnsItsPath() throws Exception {
        String[] paths = mediaPictures("a.jpg", "b.jpg");
        // Setting a one minute older time on a puts b at position 0, so position 1 is expected to
        // return paths[0].
        assertTrue(new File(paths[0]).setLastModified(System.currentTimeMillis() - 60000)); // b is newer: first
        Activity screen = Robolectric.buildActivity(PicGridActivity.class).setup().get(); // as FolderActivity's cover starts it
        GridView grid = (GridView) screen.findViewById(R.id.myGrid);
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(paths[0], shadowOf(screen).getResultIntent().getStringExtra("intent_image"));
    }

    @Test
    public void aVideoOver2GBKeepsItsSize() throws Exception {
        mediaPictures("big.mp4");
        // 3L << 30 is 3,221,225,472 bytes, above the int maximum of 2,147,483,647, so any cut to
        // int along the way would change the value asserted below.
        MediaStoreRows.rows.get(0)[3] = 3L << 30;
        Activity screen = Robolectric.buildActivity(PicGridActivity.class, new Intent().putExtra("intent_is_upload", true)
                .putExtra("intent_type", 1)).setup().get(); // as PicDetailActivity's upload starts it
        assertEquals(3L << 30, ((PicInfo) ((GridView) screen.findViewById(R.id.myGrid)).getItemAtPosition(0)).getSize());
    }
}
