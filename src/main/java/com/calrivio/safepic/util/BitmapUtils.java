/*
 * Loads bitmaps from a byte array or a file path with a sample size worked out from the screen's
 * pixel count, shrinks bitmaps to a maximum width, and writes them as JPEG files under
 * AppPaths.picturePath. Each decoder makes two BitmapFactory calls that share one Options object.
 * The first call only measures the source, and the second decodes it with the sample size taken
 * from that measurement. Decode and save failures come back as return values, not exceptions.
 */
package com.calrivio.safepic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.calrivio.safepic.application.AppPaths;
import com.calrivio.safepic.conf.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeBytes(byte[] data) {
        if (data == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight into the
        // options that are handed to calculateInSampleSize next.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The remaining arguments are -1 and the screen area in pixels, e.g. 1080 × 1920 =
        // 2,073,600.
        options.inSampleSize = SampleSizeUtils.calculateInSampleSize(options, -1, AppUtil.getScreenWidth(MyApplication.getContext()) * AppUtil.getScreenHeight(MyApplication.getContext()));
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;

        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same two-pass decode as decodeBytes, reading the file at fileName; a null or empty name
     * returns null.
     */
    public static Bitmap decodeFile(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = SampleSizeUtils.calculateInSampleSize(options, -1, AppUtil.getScreenWidth(MyApplication.getContext()) * AppUtil.getScreenHeight(MyApplication.getContext()));
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;

        try {
            return BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Returns the input unchanged when it is null or narrower than maxWidth. Otherwise both axes
     * get the same factor, so the aspect ratio holds: 2000 × 1500 with maxWidth 1000 gives scale
     * 0.5 and a filtered 1000 × 750 result.
     */
    public static Bitmap scaleBitmap(Bitmap inputBitmap, int maxWidth) {
        if (inputBitmap == null)
            return inputBitmap;

        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        if (width < maxWidth)
            return inputBitmap;

        float scale = maxWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(inputBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * A null bitmap gives "", unmounted external storage gives null, and success gives the full
     * path. fileName is appended to picturePath with no separator added, and an existing file with
     * that name is replaced.
     */
    public static String saveBitmap(Bitmap bitmap, int quality, String fileName) {

        if (bitmap == null)
            return "";

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File path = new File(AppPaths.picturePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String fullPath = AppPaths.picturePath + fileName;
        File file = new File(fullPath);
        FileOutputStream fos = null;
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();

            fos = new FileOutputStream(fullPath);
            // quality is passed to Bitmap.compress as the JPEG quality, from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            return fullPath;
        } catch (IOException e) {
            return null;
        } finally {
            // If flushing or closing throws, the method returns null, and this overrides the path
            // returned from the try block.
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                return null;
            }
        }
    }


}
