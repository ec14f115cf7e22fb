/*
 * Wraps an OkHttp request in a callback that retries it after a fixed delay until it succeeds or
 * the retry budget is spent. Whoever starts the first call passes this instance as its callback.
 * Each IOException or non-2xx response uses up one retry and posts a re-enqueue to a shared
 * background thread, with the same instance as callback. A 2xx body goes to ResponseHandler as a
 * string, and the final failure goes to FailureHandler.
 */
package com.cocos.game.util;

import android.os.Handler;
import android.os.HandlerThread;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RetryHandler implements Callback {
    private static final String TAG = "RetryHandler";

    private final OkHttpClient client;
    private final Request request;
    /**
     * Countdown of retries left; it is never reset, so one instance serves one request.
     */
    private int retryCount;
    private final ResponseHandler responseHandler;
    private final FailureHandler failureHandler;
    private final long retryDelay;
    private static final Handler handler;

    static {
        // 创建一个共用的Handler和HandlerThread来处理所有实例的重试逻辑
        HandlerThread handlerThread = new HandlerThread("RetryHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * retryCount is the number of extra attempts after the first; 0 means a single attempt. All
     * instances post their retries to one shared thread.
     */
    public RetryHandler(OkHttpClient client, Request request, int retryCount, ResponseHandler responseHandler, FailureHandler failureHandler, long retryDelay) {
        this.client = client;
        this.request = request;
        this.retryCount = retryCount;
        this.responseHandler = responseHandler;
        this.failureHandler = failureHandler;
        this.retryDelay = retryDelay;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // With retryCount 2 and an unreachable server: fail, retry (1 left), fail, retry (0 left),
        // fail, and then handleFailure gets the third IOException.
        if (retryCount > 0) {
            retryCount--;
            // 延迟重试
            retry();
        } else {
            // 调用外部定义的失败处理逻辑
            failureHandler.handleFailure(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Once retries are spent a non-2xx response goes to the failure handler.
        if (!response.isSuccessful() && retryCount > 0) {
            retryCount--;
            // 延迟重试
            retry();
            return;
        }

        if (response.isSuccessful()) {
            // 调用外部定义的响应处理逻辑
            responseHandler.handleResponse(response.body().string());
        } else {
            failureHandler.handleFailure(new IOException("HTTP " + response.code()));
        }
    }

    private void retry() {
        // 使用Handler和Runnable来延迟执行重试
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh Call is built because an OkHttp Call can be executed only once.
                client.newCall(request).enqueue(RetryHandler.this);
            }
        }, retryDelay);
    }

    public interface ResponseHandler {
        void handleResponse(String responseBody);
    }

    public interface FailureHandler {
        void handleFailure(IOException e);
    }
}
