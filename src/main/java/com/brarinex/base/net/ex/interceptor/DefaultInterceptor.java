package com.brarinex.base.net.ex.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added to every client NetExManager builds. The first commit gives it no behaviour of its own,
 * so it passes each request on unchanged.
 */
public class DefaultInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Returns the chain's response as is, so status codes reach HttpCall unaltered.
        return chain.proceed(chain.request());
    }
}
