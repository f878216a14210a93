/*
 * Sends form POST requests through OkGo and hands each response body to an HttpCallback as a
 * string. post joins a relative name to a fixed server base, while the two-argument request sends
 * a full address as given. Every path ends in doPost, which builds and logs the request and then
 * relays OkGo's start, success and error events to the callback.
 */
package com.calrivio.safepic.util;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    public static void post(Context context, String url, Map<String, String> paramMap, HttpCallback callback) {
        doPost("https://server.example/" + url, paramMap, callback);
    }

    /** A name such as "XMAddFolder.ashx" goes to the server base, as post does. */
    public static void request(Context context, String url, Map<String, String> paramMap, HttpCallback callback) {
        post(context, url, paramMap, callback);
    }

    /** Posts to a whole address. */
    public static void request(String url, Map<String, String> paramMap, HttpCallback callback) {
        doPost(url, paramMap, callback);
    }

    /**
     * paramMap must not be null, since its key set is read first. callback may be null, and then
     * results are only logged.
     */
    private static void doPost(String url, Map<String, String> paramMap, final HttpCallback callback) {
        Iterator<String> it = paramMap.keySet().iterator();
        url = AppUtil.format(url);
        final Request<String, ? extends Request> request = OkGo.<String>post(url);
        while (it.hasNext()) {
            String key = it.next();
            // Keys whose value is null or empty are left out of the request, e.g. {a=1, b=""}
            // sends only a.
            if (!TextUtils.isEmpty(paramMap.get(key))) {
                request.params(key, paramMap.get(key), new boolean[0]);
            }
        }
        LogUtils.logWithTag("url", url);
        LogUtils.logWithTag("请求参数", request.getParams().toString());
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtils.logWithTag("返回码", "error--" + response.code());
                if (callback != null) {
                    // A failure reaches the callback as an empty string, the same value an empty
                    // response body would give.
                    callback.onResult("");
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.logWithTag("返回码", "" + response.code());
                LogUtils.logWithTag("postRequest_result", response.body());
                if (callback != null) {
                    callback.onResult(response.body());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Passes OkGo's request object to the callback when the request starts.
                super.onStart(request);
                if (callback != null) {
                    callback.onStart(request);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
