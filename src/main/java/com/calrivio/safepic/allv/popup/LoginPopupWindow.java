/*
 * Wires ll_phone_login, ll_device_login and ll_forget_pwd of popup_login to one listener, which
 * tells them apart by view id.
 */
package com.calrivio.safepic.allv.popup;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;

/**
 * The login choices shown from the start screen: phone code login, device login and forgotten
 * password.
 */
public class LoginPopupWindow extends MenuPopupWindow {

    public LoginPopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_login, listener, R.id.ll_phone_login, R.id.ll_device_login, R.id.ll_forget_pwd);
    }
}
