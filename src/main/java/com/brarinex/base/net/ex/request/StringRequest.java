package com.brarinex.base.net.ex.request;

import com.brarinex.base.net.ex.request.base.BaseRequest;
import com.brarinex.base.net.ex.util.RequestUtil;

import okhttp3.Request;

/**
 * POST with the params always sent as multipart form parts (nothing in the first commit uses it).
 */
public class StringRequest<T> extends BaseRequest<T, StringRequest<T>> {
    public StringRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    @Override
    public Request generateRequest() {
        Request.Builder builder = new Request.Builder();
        RequestUtil.addHeaders(builder, headers);
        // true forces multipart even with no files; PostRequest passes false. The body is rebuilt
        // for every attempt.
        return builder.url(url).post(RequestUtil.buildRequestBody(params, true)).build();
    }
}
