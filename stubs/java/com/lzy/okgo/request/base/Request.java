// Stand-in for OkGo (com.lzy.okgo), a library not served by any registry. Written from the app's callers.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

/** A request under construction; R is the concrete subclass, returned by the chaining methods. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The okhttp request without headers: URL, method and body. Throws if the URL is not valid. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /** The okhttp request with OkGo's common headers. */
    public okhttp3.Request buildOkRequest() {
        okhttp3.Request.Builder builder = generateRequest();
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().toMap().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /** A new, not yet executed call for this request on OkGo's client. */
    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(buildOkRequest());
    }

    /**
     * Sends the request asynchronously. onStart runs now on the calling thread; convertResponse runs on
     * okhttp's thread; onSuccess or onError, then onFinish, run on the Android main thread. A non-2xx
     * status is an error.
     */
    public void execute(final Callback<T> callback) {
        // onStart is called on the caller's thread here, whereas OkGo posts it to the main thread.
        callback.onStart(this);
        final Call call;
        try {
            call = getRawCall();
        } catch (Throwable t) {
            deliver(callback, Response.<T>error(null, t));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, Response.<T>error(null, e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    // Every non-2xx status is an error here; OkGo reports only 404 and 5xx as
                    // errors and passes other codes to convertResponse.
                    if (!raw.isSuccessful()) {
                        result = Response.error(raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
                    } else {
                        result = Response.success(callback.convertResponse(raw), raw);
                    }
                } catch (Throwable t) {
                    result = Response.error(raw, t);
                } finally {
                    raw.close();
                }
                deliver(callback, result);
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.isSuccessful()) callback.onSuccess(response);
                    else callback.onError(response);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
