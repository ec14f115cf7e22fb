/*
 * Turns the collected headers and params into a GET okhttp Request, with the params added to url
 * by appendQuery. getRawCall calls it once for each attempt, so every retry rebuilds the request.
 */
package com.brarinex.base.net.ex.request;

import com.brarinex.base.net.ex.request.base.BaseRequest;
import com.brarinex.base.net.ex.util.RequestUtil;

import okhttp3.Request;

/**
 * GET with the params in the query string.
 */
public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {
    public GetRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    @Override
    public Request generateRequest() {
        Request.Builder builder = new Request.Builder();
        RequestUtil.addHeaders(builder, headers);
        return builder.url(RequestUtil.appendQuery(url, params.getParams())).get().build();
    }
}
