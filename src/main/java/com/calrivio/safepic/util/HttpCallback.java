/*
 * Receives a request's body as text; overriding onStart is optional.
 */
package com.calrivio.safepic.util;

import com.lzy.okgo.request.base.Request;

public abstract class HttpCallback {
    public abstract void onResult(String result);

    public void onStart(Request request) {
    }
}
