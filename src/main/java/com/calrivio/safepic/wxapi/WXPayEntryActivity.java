/*
 * Receives WeChat payment result intents from the SDK and routes them. handleIntent runs on create
 * and on every new intent, and it calls back onResp. onResp hands a successful payment to the
 * callback registered in WxPayHelper, shows pay_fail for any other pay result, and finishes the
 * screen either way. Requests coming from WeChat through onReq are ignored.
 */
package com.calrivio.safepic.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.calrivio.safepic.R;
import com.calrivio.safepic.c.b.WxPayHelper;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.u.BaseActivity;
import com.calrivio.safepic.util.AppUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers a payment to (its name is fixed by the SDK): a paid answer (errCode 0)
 * goes to WxPayHelper's callback, any other is told by a toast; then the screen closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from preferences under PREF_WX_ID, so it must have been stored before
        // WeChat returns to this screen.
        api = WXAPIFactory.createWXAPI(this, mPreferences.getString(AppConfig.PREF_WX_ID, ""));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent this reused instance is handling.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type skip both branches and only finish the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // With no registered callback, a successful payment reaches nothing, but the
                // screen still closes.
                if (WxPayHelper.getPayCallback() != null) WxPayHelper.getPayCallback().onPaySuccess();
            } else {
                AppUtil.showToast(this, R.string.pay_fail);
            }
        }
        finish();
    }
}
