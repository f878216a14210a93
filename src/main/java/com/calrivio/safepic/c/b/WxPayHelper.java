/*
 * pay() reads the saved WeChat app id and gives up when WeChat is missing; otherwise it registers
 * the app, fills a PayReq, signs it and sends it. The callback is static so that the separate
 * result screen can fetch it with getPayCallback after this helper is gone, and it stays set until
 * it is replaced.
 */
package com.calrivio.safepic.c.b;

import android.app.Activity;
import android.content.Context;

import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.TokenUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.UUID;

/**
 * WeChat payment of one order the backend made, through the WeChat SDK with the WeChat app id saved
 * under AppConfig.PREF_WX_ID. The order id serves as the prepay id; the request is signed with the
 * merchant key as WeChat asks (MD5 of the sorted fields and key, upper case). WeChat answers in a
 * screen of the app's own (wxapi.WXPayEntryActivity), which hands a paid answer to the static
 * callback. Where WeChat is not installed nothing is paid and a toast says so.
 */
public class WxPayHelper {

    public interface PayCallback {
        void onPaySuccess();
    }

    /**
     * Shared by every helper; setting a new one replaces the previous one.
     */
    private static PayCallback payCallback;

    private final Activity activity;
    private final String partner, key, body, orderId, totalFee;
    private final boolean showTip;

    /** totalFee is in the smallest currency unit; showTip toasts why a payment could not start. */
    public WxPayHelper(Activity activity, String partner, String key, String body, String orderId,
                       String totalFee, boolean showTip) {
        this.activity = activity;
        this.partner = partner;
        this.key = key;
        this.body = body;
        this.orderId = orderId;
        this.totalFee = totalFee;
        this.showTip = showTip;
    }

    public static void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public void pay() {
        // An unset id is passed on as an empty string.
        String appId = activity.getSharedPreferences("pre_calc", Context.MODE_PRIVATE)
                .getString(AppConfig.PREF_WX_ID, "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            if (showTip) AppUtil.showToast(activity, R.string.wx_not_installed);
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partner;
        req.prepayId = orderId;
        req.packageValue = "Sign=WXPay";
        // A random UUID without hyphens gives a 32-character hex nonce.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Example: body VIP and fee 990 travel as "VIP|990".
        req.extData = body + "|" + totalFee;
        // The pieces go in the order appid, noncestr, package, partnerid, prepayid, timestamp,
        // with key last, and they must match the fields set on req above, or WeChat's check of the
        // signature fails.
        req.sign = TokenUtil.createToken("appid=" + appId, "&noncestr=" + req.nonceStr,
                "&package=" + req.packageValue, "&partnerid=" + partner, "&prepayid=" + orderId,
                "&timestamp=" + req.timeStamp, "&key=" + key).toUpperCase(Locale.US);
        // sendReq returning true only means WeChat accepted the request; the outcome comes later
        // through the result screen.
        if (!api.sendReq(req) && showTip) AppUtil.showToast(activity, R.string.pay_fail);
    }
}
