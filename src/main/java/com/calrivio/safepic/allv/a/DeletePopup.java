/*
 * Shows popup_delete with only its ll_delete row wired to the caller's listener; nothing here
 * deletes or closes the popup.
 */
package com.calrivio.safepic.allv.a;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.popup.MenuPopupWindow;

/**
 * Confirms deleting the chosen files.
 */
public class DeletePopup extends MenuPopupWindow {

    public DeletePopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_delete, listener, R.id.ll_delete);
    }
}
