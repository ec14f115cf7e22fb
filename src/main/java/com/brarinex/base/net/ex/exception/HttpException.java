/*
 * Checked exception for HTTP failures; messages are prefixed with the NetExManager and
 * HttpException class names. Only the HttpResponse constructor keeps the response.
 */
package com.brarinex.base.net.ex.exception;

import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.model.HttpResponse;

public class HttpException extends Exception {
    private HttpResponse<?> response;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int statusCode) {
        super(NetExManager.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": code = " + statusCode);
    }

    public HttpException(String msg) {
        super(NetExManager.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": msg = " + msg);
    }

    public HttpException(HttpResponse<?> response) {
        super(NetExManager.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": response = " + response.toString());
        this.response = response;
    }

    /**
     * The factories differ only in message text. For example, serverError(500) gives "server
     * error! http response code is 500!", and urlError does the same with "url error".
     */
    public static HttpException serverError(int code) {
        String descStr = "server error! http response code is " + code + "!";
        return new HttpException(descStr);
    }

    public static HttpException urlError(int code) {
        return new HttpException("url error! http response code is " + code + "!");
    }

    /**
     * Uses key as the whole message, which still gets the class-name prefix.
     */
    public static HttpException execError(String key) {
        return new HttpException(key);
    }
}
