// Stand-in for OkGo (com.lzy.okgo), a library not served by any registry. Written from the app's callers.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/** Delivers the response body as a String (charset from Content-Type, UTF-8 by default). */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
