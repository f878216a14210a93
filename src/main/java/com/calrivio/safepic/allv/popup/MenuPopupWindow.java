/*
 * Inflates the given layout, attaches the one listener to each listed row id, and shows the result
 * full width and as tall as its content over the account_popup_bg colour.
 */
package com.calrivio.safepic.allv.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrivio.safepic.R;

/**
 * A menu of rows shown from the bottom of the screen. Every row calls the listener given by the
 * caller, which tells them apart by id.
 */
public class MenuPopupWindow extends PopupWindow {

    /**
     * Every id in rowIds must exist in the layout, since findViewById's result is used without a
     * check.
     */
    public MenuPopupWindow(Context context, int layout, View.OnClickListener listener, int... rowIds) {
        super(context);
        // Inflated without a parent, so the width and height set below decide the popup's size.
        View view = LayoutInflater.from(context).inflate(layout, null);
        for (int id : rowIds) {
            view.findViewById(id).setOnClickListener(listener);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.account_popup_bg)));
    }
}
