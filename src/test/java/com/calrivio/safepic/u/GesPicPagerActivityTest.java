/*
 * Checks that the picture pager opens on the page given by "intent_position", and provides
 * picture(), which FolderActivityTest also uses to write a real JPEG into the app's cache
 * directory.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.viewpagerindicator.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GesPicPagerActivityTest {

    /** A plain picture file of this size. */
    static String picture(String name, int width, int height) throws Exception {
        // Files are written to the Robolectric application's cache directory; reusing a name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill is enough, because callers check only the image's size and bytes.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void opensAtTheGivenPosition() throws Exception {
        // Three 40×30 pictures, so position 2 is the last page.
        String[] paths = {picture("a.jpg", 40, 30), picture("b.jpg", 40, 30), picture("c.jpg", 40, 30)};
        Intent intent = new Intent().putExtra("intent_images", paths).putExtra("intent_position", 2);
        GesPicPagerActivity screen = Robolectric.buildActivity(GesPicPagerActivity.class, intent).setup().get();
        HackyViewPager pager = (HackyViewPager) screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Pages are tagged with their path, which lets the test find the page showing the third
        // picture.
        ImageView shown = (ImageView) pager.findViewWithTag(paths[2]); // the page in view: the third picture
        // The page's left edge equals the pager's scroll offset only for the page currently in
        // view.
        assertEquals(pager.getScrollX(), shown.getLeft());
        // A width of 40 shows the picture was decoded at its full size.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
