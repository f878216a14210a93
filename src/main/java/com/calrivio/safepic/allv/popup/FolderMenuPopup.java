/*
 * Wires the rename, cover and delete rows of popup_folder_menu to the caller's single listener.
 */
package com.calrivio.safepic.allv.popup;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;

/**
 * A folder's menu: rename, set the cover, delete. The default folder (isDefault 1) can't be deleted.
 */
public class FolderMenuPopup extends MenuPopupWindow {

    public FolderMenuPopup(Context context, int isDefault, View.OnClickListener listener) {
        super(context, R.layout.popup_folder_menu, listener, R.id.ll_edit_foldername, R.id.ll_folder_pic, R.id.ll_folder_delete);
        // Hidden after wiring, so the delete listener stays attached but can't be reached.
        getContentView().findViewById(R.id.ll_folder_delete).setVisibility(isDefault == 1 ? View.GONE : View.VISIBLE);
    }
}
