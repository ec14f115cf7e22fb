package com.squareup.okhttp.dns;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Lets only IOExceptions leave the chain: any other exception is wrapped in one, so an enqueued
 * call reports it through onFailure instead of failing on okhttp's dispatcher thread.
 */
public class ExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            // Rethrown as it is, so okhttp's own failures keep their exact type, such as a socket
            // timeout.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
