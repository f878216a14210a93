// Stand-in for OkGo (com.lzy.okgo), a library not served by any registry. Written from the app's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Receives the events of Request.execute; see there for the threads they run on. */
@SuppressWarnings("rawtypes")
public interface Callback<T> {
    /**
     * Unlike OkGo's Callback, there are no onCacheSuccess, uploadProgress or downloadProgress
     * events here.
     */
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the raw response into the body type; runs on a background thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
