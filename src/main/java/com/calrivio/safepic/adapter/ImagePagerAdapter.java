/*
 * Pages a ViewPager through an array of file paths, building a new ImageView per page from the
 * bitmap BitmapUtils.decodeFile gives for that path. A null array gives zero pages. Each page's
 * view is itself the key handed back to the pager, which isViewFromObject compares against and
 * destroyItem removes from the container.
 */
package com.calrivio.safepic.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrivio.safepic.util.BitmapUtils;

/**
 * One full-screen picture per page, decoded from the local paths.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private String[] paths;
    private Activity activity;

    public ImagePagerAdapter(String[] paths, Activity activity) {
        this.paths = paths == null ? new String[0] : paths;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapUtils.decodeFile(paths[position]));
        // The tag holds the page's path, so the view alone names the file it shows.
        imageView.setTag(paths[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
