/*
 * The constructor keeps the order's fields. pay() first builds and signs the order text on the
 * calling thread, then runs Alipay's blocking payV2 on a new thread and posts its result map back
 * through a main-looper Handler. Only the resultStatus entry of that map is read.
 */
package com.calrivio.safepic.c.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * Alipay payment of one order the backend made: the order text is signed with the private key the
 * order came with (RSA, SHA-256) and handed to Alipay off the main thread; the callback hears on the
 * main thread only of a paid order (resultStatus 9000), anything else is told by a toast.
 */
public class AlipayHelper {

    public interface PayCallback {
        void onPaySuccess();
    }

    private final Activity activity;
    /**
     * All of these come from the backend with the order; price is written into total_fee as given.
     */
    private final String privateKey, partner, seller, subject, orderId, price;
    private PayCallback payCallback;

    public AlipayHelper(Activity activity, String privateKey, String partner, String seller,
                        String subject, String orderId, String price) {
        this.activity = activity;
        this.privateKey = privateKey;
        this.partner = partner;
        this.seller = seller;
        this.subject = subject;
        this.orderId = orderId;
        this.price = price;
    }

    /** May be set after pay(): the answer is read when Alipay replies. */
    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public void pay() {
        final String orderInfo;
        try {
            orderInfo = signedOrderInfo();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showToast(activity, R.string.pay_fail);
            return;
        }
        // Made on the main looper, so onResult runs on the main thread whatever thread called
        // pay().
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private void onResult(String status) {
        if ("9000".equals(status)) {
            if (payCallback != null) payCallback.onPaySuccess();
        } else if ("8000".equals(status)) {
            AppUtil.showToast(activity, R.string.pay_confirming);
        } else {
            AppUtil.showToast(activity, R.string.pay_fail);
        }
    }

    private String signedOrderInfo() throws Exception {
        // Each field is written as key="value" and joined by &; the subject also fills body.
        String info = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        if (TextUtils.isEmpty(privateKey)) throw new IllegalArgumentException("no private key");
        // The key is expected as Base64 of a PKCS#8-encoded RSA private key.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(info.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        // The Base64 signature may hold +, / and =, so it is URL-encoded before it is appended;
        // sign_type RSA2 names the SHA256withRSA signature made above.
        return info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA2\"";
    }
}
