/*
 * Puts a text header and a text footer around the adapter's rows and watches both touches and
 * scrolling. A downward pull that ends with the top row showing calls onRefresh, and scrolling
 * until the last row shows calls onLoadMore. Each call sets a busy flag that blocks both calls
 * until stopRefresh or stopLoadMore clears it, so the listener must call those when its work ends.
 */
package com.calrivio.safepic.allv.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;

/**
 * A list that refreshes when pulled down from its top and loads more by itself when its last row
 * shows. It has one header row (the refresh tip), so the adapter's rows start at position 1.
 */
public class XListViewByAutoLoad extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private XListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing, loading;
    /**
     * -1 marks that no ACTION_DOWN has been seen since the last release, so a release without a
     * down never refreshes.
     */
    private float downY = -1;

    public XListViewByAutoLoad(Context context) {
        this(context, null);
    }

    public XListViewByAutoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve density-independent pixels in screen pixels, e.g. 24 at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = tip(context, padding, R.string.xlist_pull_refresh);
        footer = tip(context, padding, R.string.loading);
        // Passing false as the last argument marks these rows unselectable, so they do not act
        // like the adapter's clickable rows.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        footer.setVisibility(GONE);
        setOnScrollListener(this);
    }

    private static TextView tip(Context context, int padding, int text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    /** Whether reaching the last row loads more; off, the loading row is hidden. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(R.string.xlist_pull_refresh);
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A pull of a quarter of the list's height while its top row shows refreshes.
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > getHeight() / 4f
                        && !refreshing && listener != null) {
                    // Example: in an 800-pixel list, a release more than 200 pixels below the
                    // touch-down point qualifies; refreshing stays true until stopRefresh.
                    refreshing = true;
                    header.setText(R.string.loading);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event still goes to ListView, so ordinary scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer too, so this holds once the footer, the last
        // item, is on screen; e.g. 8 first plus 5 visible meets a total of 13.
        if (pullLoadEnable && !loading && !refreshing && listener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
