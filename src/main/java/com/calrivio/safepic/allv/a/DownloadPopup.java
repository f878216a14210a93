/*
 * Shows popup_download and wires only its ll_download_album row to the caller's listener; nothing
 * here starts a download or closes the popup.
 */
package com.calrivio.safepic.allv.a;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.popup.MenuPopupWindow;

/**
 * Confirms downloading the chosen files to the album.
 */
public class DownloadPopup extends MenuPopupWindow {

    public DownloadPopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_download, listener, R.id.ll_download_album);
    }
}
