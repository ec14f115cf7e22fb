package com.brarinex.base.net.ex.http;

import com.brarinex.base.net.ex.callback.Callback;

/**
 * One run of a request; the result goes to the callback.
 */
public interface Call<T> {
    /**
     * HttpCall returns at once and delivers every callback method on the main thread.
     */
    void execute(Callback<T> callback);
}
