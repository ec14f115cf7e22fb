package com.brarinex.base.net.ex.request.base;

import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.callback.Callback;
import com.brarinex.base.net.ex.model.HttpParams;
import com.brarinex.base.net.ex.model.HttpHeaders;

import java.util.Map;

import okhttp3.Request;

/**
 * A request to baseUrl + path with its params and headers. Subclasses decide how the params
 * travel (query string or body).
 */
public abstract class BaseRequest<T, R extends BaseRequest> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    private final int retryCount;

    public BaseRequest(String baseUrl, String path) {
        this.url = baseUrl + path;
        // Read once here, so changing the manager's retry times later leaves existing requests
        // unchanged.
        this.retryCount = NetExManager.getInstance().getRetryTimes();
    }

    @SuppressWarnings("unchecked")
    public R header(String name, String value) {
        headers.put(name, value);
        // Returns the concrete subclass type, so calls chain: new GetRequest<>(b, p).header(n,
        // v).params(m).
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> values) {
        params.put(values);
        return (R) this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public abstract Request generateRequest();

    /**
     * A new okhttp call on the NetExManager client for each attempt.
     */
    public okhttp3.Call getRawCall() {
        // Calls generateRequest on every attempt, so a retry picks up the current headers and
        // params.
        return NetExManager.getInstance().getOkHttpClient().newCall(generateRequest());
    }

    /**
     * Asynchronous: returns at once, the callback hears the result on the main thread.
     */
    public void execute(Callback<T> callback) {
        NetExManager.toCall(this).execute(callback);
    }
}
