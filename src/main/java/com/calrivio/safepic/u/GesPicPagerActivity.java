/*
 * Shows full-screen a swipeable set of images whose paths, starting index and operate flag come
 * from intent extras. A circle indicator is bound to the pager and starts at the same index.
 */
package com.calrivio.safepic.u;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.ImagePagerAdapter;
import com.calrivio.safepic.allv.viewpagerindicator.CirclePageIndicator;
import com.calrivio.safepic.allv.viewpagerindicator.HackyViewPager;

public class GesPicPagerActivity extends BaseActivityForPrivacy {

    private HackyViewPager pager;
    private CirclePageIndicator indicator;
    private boolean canOperate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gesture_img_paper);

        // getExtras must be non-null; the images array goes straight to ImagePagerAdapter.
        Bundle extras = getIntent().getExtras();
        String[] paths = extras.getStringArray("intent_images");
        canOperate = extras.getBoolean("intent_is_can_operation", false);
        int position = extras.getInt("intent_position", 0);

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(paths, this));
        pager.setCurrentItem(position);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; repeated key events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
