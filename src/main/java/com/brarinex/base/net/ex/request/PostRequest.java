package com.brarinex.base.net.ex.request;

import com.brarinex.base.net.ex.request.base.BaseRequest;
import com.brarinex.base.net.ex.util.RequestUtil;

import okhttp3.Request;

/**
 * POST with the params as a form body (multipart only when there are files).
 */
public class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {
    public PostRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    @Override
    public Request generateRequest() {
        Request.Builder builder = new Request.Builder();
        RequestUtil.addHeaders(builder, headers);
        // false lets buildRequestBody use a plain form body unless there are files; StringRequest
        // passes true instead.
        return builder.url(url).post(RequestUtil.buildRequestBody(params, false)).build();
    }
}
