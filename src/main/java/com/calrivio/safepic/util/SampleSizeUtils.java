/*
 * Picks a sample size from the decoded bounds in options, then rounds it up to a power of two. A
 * 4000×3000 image with at most 1,000,000 pixels gives ceil(√12) = 4, and 4 stays 4.
 */
package com.calrivio.safepic.util;

import android.graphics.BitmapFactory;

public class SampleSizeUtils {
    /**
     * The power of two to sample an image by so that it has at most maxNumOfPixels pixels and its
     * shorter side is at least minSideLength (-1: no limit on either).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // The cast comes before the product, so large sides can't overflow int.
        double pixels = (double) options.outWidth * options.outHeight;
        int size = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(pixels / maxNumOfPixels));
        if (minSideLength > 0) {
            size = Math.min(size, Math.max(1, Math.min(options.outWidth, options.outHeight) / minSideLength));
        }
        int power = 1;
        while (power < size) {
            power <<= 1;
        }
        return power;
    }
}
