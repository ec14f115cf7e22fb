/*
 * Runs one request asynchronously. onStart is posted first, then the okhttp call is enqueued, and
 * each outcome shown goes through deliver, which posts onSuccess or onError and then onFinish. A
 * timeout builds a new raw call and re-enqueues the same okhttp callback, so every attempt shares
 * one retried counter. Codes 404 and 500 and above become HttpExceptions without conversion. Every
 * other code, including other 4xx, goes to callback.convert.
 */
package com.brarinex.base.net.ex.http;

import com.brarinex.base.net.ex.callback.Callback;
import com.brarinex.base.net.ex.exception.HttpException;
import com.brarinex.base.net.ex.model.HttpResponse;
import com.brarinex.base.net.ex.request.base.BaseRequest;
import com.brarinex.base.net.ex.util.RequestUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Response;

/**
 * Runs a request on the okhttp client. onStart, onSuccess/onError and onFinish run on the main
 * thread; convert runs on the okhttp thread that got the reply.
 */
public class HttpCall<T> implements Call<T> {
    private final BaseRequest<T, ? extends BaseRequest> request;
    /**
     * Counts timeout retries across all attempts and is never reset, so one HttpCall retries at
     * most getRetryCount times in total.
     */
    private int retried = 0;

    public HttpCall(BaseRequest<T, ? extends BaseRequest> request) {
        this.request = request;
    }

    @Override
    public void execute(final Callback<T> callback) {
        RequestUtil.postToMainThread(() -> callback.onStart(request));
        okhttp3.Call rawCall;
        try {
            rawCall = request.getRawCall();
        } catch (Throwable e) {
            // e.g. a url okhttp cannot parse
            deliver(callback, HttpResponse.<T>error(e));
            return;
        }
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Only a timeout is retried, up to the request's retry count.
                if (e instanceof SocketTimeoutException && retried < request.getRetryCount()) {
                    retried++;
                    // A used okhttp Call cannot be enqueued twice, so a new one is built from the
                    // request. With a retry count of 2, the first two timeouts retry and the third
                    // is delivered as an error.
                    request.getRawCall().enqueue(this);
                    return;
                }
                deliver(callback, HttpResponse.<T>error(e));
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    // Closed here because convert, which would read the body, is skipped on this
                    // path.
                    response.close();
                    deliver(callback, HttpResponse.<T>error(code == 404 ? HttpException.urlError(code) : HttpException.serverError(code)));
                    return;
                }
                HttpResponse<T> result;
                try {
                    result = HttpResponse.success(callback.convert(response));
                } catch (Throwable e) {
                    // the converters rethrow parse and data errors unchecked
                    result = HttpResponse.error(e);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final HttpResponse<T> response) {
        RequestUtil.postToMainThread(() -> {
            // Only the exception decides the branch, so a success whose body is null still reaches
            // onSuccess.
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
