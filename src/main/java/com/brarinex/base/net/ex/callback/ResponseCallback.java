/*
 * Adapts the generic callback to ResponseX replies. convert parses the body with a JsonConverter,
 * and a success passes on only the data string. A failure becomes either a fixed message or a
 * server-side data failure. These overrides are final, so subclasses implement only the three
 * abstract hooks.
 */
package com.brarinex.base.net.ex.callback;

import com.brarinex.base.net.ex.exception.CacheException;
import com.brarinex.base.net.ex.exception.HttpException;
import com.brarinex.base.net.ex.model.HttpResponse;
import com.brarinex.base.net.scaffold.ResponseX;
import com.brarinex.base.net.scaffold.convert.JsonConverter;
import com.brarinex.base.net.scaffold.exception.DataException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

import org.json.JSONException;

public abstract class ResponseCallback extends DefaultCallback<ResponseX> {
    @Override
    public final void onError(HttpResponse<ResponseX> response) {
        super.onError(response);
        Throwable exception = response.getException();
        // Order matters here. UnknownHostException, ConnectException and SocketTimeoutException
        // all extend IOException, so they must be tested before the general IOException branch.
        // Otherwise all of them would report "request failed".
        if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
            onRequestFailed(exception, "network connect failed");
        } else if (exception instanceof SocketTimeoutException) {
            onRequestFailed(exception, "request timeout");
        } else if (exception instanceof IOException) {
            onRequestFailed(exception, "request failed");
        } else if (exception instanceof HttpException) {
            onRequestFailed(exception, "request error");
        } else if (exception instanceof CacheException) {
            onRequestFailed(exception, "cache data exception");
        } else if (exception instanceof JSONException) {
            onRequestFailed(exception, "data json format exception");
        } else if (exception instanceof DataException) {
            // A DataException carries the parsed ResponseX. Its responseCode, desc and data go to
            // onDataFailed instead of onRequestFailed.
            ResponseX responseX = ((DataException) exception).getResponseX();
            onDataFailed(responseX.responseCode, responseX.desc, responseX.data);
        } else {
            onRequestFailed(exception, "unknown exception");
            exception.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(HttpResponse<ResponseX> response) {
        ResponseX responseX = response.getBody();
        this.onDataSuccess(responseX.data);
    }

    @Override
    public final ResponseX convert(Response response) {
        // A new JsonConverter bound to ResponseX is created on every call.
        JsonConverter<ResponseX> jsonConverter = new JsonConverter<>(ResponseX.class);
        return jsonConverter.convert(response);
    }

    public abstract void onRequestFailed(Throwable exception, String msg);

    public abstract void onDataSuccess(String data);

    public abstract void onDataFailed(int code, String msg, String descData);
}
