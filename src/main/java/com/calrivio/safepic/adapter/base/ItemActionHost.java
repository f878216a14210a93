/*
 * Adds per-child click handling to ListBaseAdapter: callers register one listener per view id, and
 * subclasses call bindActions from getView to attach them to the row being drawn. A tap then
 * reaches the listener with the position and data the row was last bound with.
 */
package com.calrivio.safepic.adapter.base;

import android.util.SparseArray;
import android.view.View;

/**
 * A list adapter whose rows have child views with their own click listeners (by view id).
 */
public abstract class ItemActionHost<T> extends ListBaseAdapter<T> {

    public interface ItemActionListener {
        /** parent is the row, view the tapped child, position the row's data index. */
        void onItemAction(View parent, View view, Integer position, Object data);
    }

    /**
     * Keyed by view id; registering the same id again replaces its listener.
     */
    private final SparseArray<ItemActionListener> actionListeners = new SparseArray<>();

    public void addViewClickListener(int viewId, ItemActionListener listener) {
        actionListeners.put(viewId, listener);
    }

    /** Hooks the registered listeners to the row's child views; call from getView. */
    protected void bindActions(final View row, final int position, final Object data) {
        for (int i = 0; i < actionListeners.size(); i++) {
            final ItemActionListener listener = actionListeners.valueAt(i);
            View child = row.findViewById(actionListeners.keyAt(i));
            // Rows whose layout lacks the id are skipped, so an id only some rows have does no
            // harm.
            if (child == null) continue;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(row, v, position, data);
                }
            });
        }
    }
}
