/*
 * A ViewPager whose touch paging can be switched off with setCanScroll. It starts enabled, and
 * while disabled both touch hooks return false, so the pager neither intercepts nor handles
 * gestures.
 */
package com.calrivio.safepic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanScrollViewPager extends ViewPager {
    private boolean scrollEnabled;

    public CanScrollViewPager(Context context) {
        super(context);
        scrollEnabled = true;
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep receiving the touch stream, so they stay
        // interactive while paging is off.
        if (scrollEnabled)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

}
