/*
 * Wires popup_action's ll_delete_row and ll_clear rows to the caller's single listener, which
 * tells them apart by view id.
 */
package com.calrivio.safepic.allv.popup;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;

/**
 * A transfer row's menu: delete the row, or clear the whole list.
 */
public class ActionPopupWindow extends MenuPopupWindow {

    public ActionPopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_action, listener, R.id.ll_delete_row, R.id.ll_clear);
    }
}
