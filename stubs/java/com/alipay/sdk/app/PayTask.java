/*
 * Stand-in for the Alipay SDK (com.alipay.sdk, not served by any registry), written from the app's
 * callers. Alipay can't be reached from here: every payment answers unpaid (resultStatus 6001, the
 * payer left the payment), unless a test calls setNextPaid, which makes only the next answer paid
 * (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean nextPaid;

    /**
     * The activity is ignored here; the Alipay SDK's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid. */
    public static synchronized void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    /** Pays the order described by orderInfo; the map holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "Payment not completed");
        return result;
    }
}
