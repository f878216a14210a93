package com.calrivio.safepic.allv.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrivio.safepic.R;

/**
 * The login choices shown from the start screen: phone code login, device login and forgotten
 * password. Every row calls the listener given by the caller, which tells them apart by id.
 */
public class LoginPopupWindow extends PopupWindow {

    public LoginPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_login, null);
        view.findViewById(R.id.ll_phone_login).setOnClickListener(listener);
        view.findViewById(R.id.ll_device_login).setOnClickListener(listener);
        view.findViewById(R.id.ll_forget_pwd).setOnClickListener(listener);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.account_popup_bg)));
    }
}
