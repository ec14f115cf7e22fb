/*
 * Checked exception for cache failures; messages are prefixed with the NetExManager and
 * CacheException class names. Only the HttpResponse constructor keeps the response; the other
 * constructors leave that field null.
 */
package com.brarinex.base.net.ex.exception;

import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.model.HttpResponse;

public class CacheException extends Exception {
    private HttpResponse<?> response;

    public CacheException(Throwable throwable) {
        super(throwable);
    }

    public CacheException(int code) {
        super(NetExManager.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": code = " + code);
    }

    public CacheException(String msg) {
        super(NetExManager.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": msg = " + msg);
    }

    public CacheException(HttpResponse<?> response) {
        super(NetExManager.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": response = " + response.toString());
        this.response = response;
    }

    /**
     * Builds the error for a 304 reply whose cached entry under key is null or expired, which
     * leaves the not-modified answer with nothing to return.
     */
    public static CacheException NULL_AND_304(String key) {
        String msg = "the http response code is 304, but the cache with cacheKey = " + key + " is null or expired.";
        return new CacheException(msg);
    }
}
