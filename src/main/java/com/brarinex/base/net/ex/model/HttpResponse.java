package com.brarinex.base.net.ex.model;

/**
 * Outcome of one request as handed to a Callback: the converted body on success, or the
 * exception that ended it.
 */
public class HttpResponse<T> {
    private final T body;
    /**
     * The factories set only one of body and exception, except success(null), which leaves both
     * null.
     */
    private final Throwable exception;

    private HttpResponse(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> HttpResponse<T> success(T body) {
        return new HttpResponse<>(body, null);
    }

    public static <T> HttpResponse<T> error(Throwable exception) {
        return new HttpResponse<>(null, exception);
    }

    public T getBody() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
