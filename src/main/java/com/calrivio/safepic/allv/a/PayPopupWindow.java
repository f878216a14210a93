package com.calrivio.safepic.allv.a;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrivio.safepic.R;

/**
 * The ways to pay: Alipay, and WeChat only where wxPayFlag is 1 (the backend offers it). Both rows
 * call the caller's listener, which tells them apart by id.
 */
public class PayPopupWindow extends PopupWindow {

    public PayPopupWindow(Context context, int wxPayFlag, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_pay, null);
        view.findViewById(R.id.ll_alipay).setOnClickListener(listener);
        View wxPay = view.findViewById(R.id.ll_wxpay);
        wxPay.setOnClickListener(listener);
        wxPay.setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.board_popup_bg)));
    }
}
