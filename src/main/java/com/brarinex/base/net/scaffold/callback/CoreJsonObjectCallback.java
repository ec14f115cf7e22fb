/*
 * Forwards the three ResponseCallback outcomes to a BPDataCallback: data failures pass the code
 * and message, request failures pass the throwable, and successes pass the data.
 */
package com.brarinex.base.net.scaffold.callback;

import com.brarinex.base.net.ex.callback.ResponseCallback;
import com.brarinex.base.request.BPDataCallback;

/**
 * Adapts the ResponseCallback outcomes onto a BPDataCallback. With no callback supplied, every result
 * is silently dropped.
 */
public class CoreJsonObjectCallback extends ResponseCallback {

    private BPDataCallback callback;

    @Override
    public void onDataFailed(int responseCode, String desc, String data) {
        if (callback != null) {
            // The data payload of a failed response is not forwarded.
            callback.onDataError(responseCode, desc);
        }
    }

    @Override
    public void onDataSuccess(String data) {
        if (callback != null) {
            // A null payload becomes an empty string, matching the @NonNull parameter of
            // BPDataCallback.onDataSuccess.
            callback.onDataSuccess(data == null ? "" : data);
        }
    }

    @Override
    public void onRequestFailed(Throwable throwable, String msg) {
        if (callback != null) {
            // The msg argument is not forwarded; only the throwable reaches the callback.
            callback.onNetError(throwable);
        }
    }

    public CoreJsonObjectCallback() {
        super();
    }

    public CoreJsonObjectCallback(BPDataCallback callback) {
        super();
        this.callback = callback;
    }


}
