/*
 * Shows popup_pay with both payment rows wired to one listener.
 */
package com.calrivio.safepic.allv.a;

import android.content.Context;
import android.view.View;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.popup.MenuPopupWindow;

/**
 * The ways to pay: Alipay, and WeChat only where wxPayFlag is 1 (the backend offers it). Both rows
 * call the caller's listener, which tells them apart by id.
 */
public class PayPopupWindow extends MenuPopupWindow {

    public PayPopupWindow(Context context, int wxPayFlag, View.OnClickListener listener) {
        super(context, R.layout.popup_pay, listener, R.id.ll_alipay, R.id.ll_wxpay);
        // The row is wired before it is hidden; a GONE row can't be tapped, so its listener never
        // fires while hidden.
        getContentView().findViewById(R.id.ll_wxpay).setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
    }
}
