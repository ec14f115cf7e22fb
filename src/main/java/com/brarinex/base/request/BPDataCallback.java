/*
 * Receives a request's outcome: network failure, data string, or error code with message.
 */
package com.brarinex.base.request;

import androidx.annotation.NonNull;

public interface BPDataCallback {
    void onNetError(Throwable tr);
    void onDataSuccess(@NonNull String data);
    void onDataError(int code, String desc);
}
