/*
 * Holds the rows in a protected list that subclasses read and change directly, and answers count,
 * item and id from it. replace and set change the rows and notify the attached view.
 */
package com.calrivio.safepic.adapter.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of rows; the subclass draws a row.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected List<T> list = new ArrayList<>();

    /** Shows these rows (none for null); the caller's list is kept, so its changes show after notifyDataSetChanged. */
    protected void replace(List<T> rows) {
        list = rows == null ? new ArrayList<T>() : rows;
        notifyDataSetChanged();
    }

    /** Puts a changed row back at its position. */
    protected void set(int position, T row) {
        // The position must already exist in the list; set does not append.
        list.set(position, row);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; MsgBoardAdapter overrides this with a record id.
        return position;
    }
}
