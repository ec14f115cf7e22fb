/*
 * Stores each enqueued event in the evl_green_out table on a dedicated HandlerThread. If the
 * network is available, it sends all rows queryPending returns together through uploadTrackLogs.
 * Every event in a batch is written with toOutJson, whatever initMode is. Rows are marked post
 * state 1 during the upload, deleted on success and reset to 0 by either error callback.
 */
package com.brarinex.base.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.brarinex.base.model.Event;
import com.brarinex.base.request.BPDataCallback;
import com.brarinex.base.request.LogUploader;
import com.brarinex.base.net.ex.util.PayloadEncryptor;
import com.brarinex.base.util.NetworkUtil;
import com.brarinex.base.util.RequestParamsUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 用于处理app 内部事件数据 （与服务器交互的数据）
 * 特点：
 * 1.实时性
 * 2.可靠性
 */

public class GreenChannelOut {

    /**
     * Created on the first getInstance call, which also starts the GreenChannelOut thread.
     */
    private static class GreenOutHolder {
        private static final GreenChannelOut instance = new GreenChannelOut();
    }

    private final Looper looper;
    private final GreenOutHandler handler;

    private GreenChannelOut() {
        HandlerThread thread =
                new HandlerThread("GreenChannelOut");
        thread.start();
        looper = thread.getLooper();
        handler = new GreenOutHandler(looper);
        // Rows a killed process left in post state 1 are made pending again.
        handler.sendEmptyMessage(0);
    }


    public static GreenChannelOut getInstance() {
        return GreenOutHolder.instance;
    }


    /**
     * 直接将事件发送到内部handler
     */
    public void enqueue(Event event) {
        if (event == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = event;
        // What value 1 stores one event; value 0 trims and resets the table and is sent once, from
        // the constructor.
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * A row id of -1 or below means the insert failed, so nothing is uploaded. When offline, the
     * stored row waits until a later event finds the network up.
     */
    private void handleEvent(Event event) {
        long rowId = EventStore.insert("evl_green_out", event);

        if (rowId <= -1) return;

        if (!NetworkUtil.isNetworkAvailable()) {
            /**
             * 无网络，退出
             */
            return;
        }

        uploadPendingEvents();
    }

    private void uploadPendingEvents() {
        List<Event> events = EventStore.queryPending("evl_green_out");

        if (events.size() == 0) {
            //没有需要上传的数据
            return;
        }

        // Set before the request so the callbacks, which hold this same list, can delete or
        // restore exactly these rows.
        EventStore.updatePostState("evl_green_out", events, 1);

        LogUploader.uploadTrackLogs(
                RequestParamsUtil.compressToBase64(buildPayload(events)),
                new BPDataCallback() {
                    @Override
                    public void onDataSuccess(@NonNull String data) {
                        EventStore.deleteEvents("evl_green_out", events);
                    }

                    @Override
                    public void onNetError(Throwable throwable) {
                        EventStore.updatePostState("evl_green_out", events, 0);
                    }

                    @Override
                    public void onDataError(int code, String message) {
                        EventStore.updatePostState("evl_green_out", events, 0);
                    }
                }
        );
    }

    /**
     * The array text is encrypted here; uploadPendingEvents compresses the result to Base64 before
     * sending.
     */
    private String buildPayload(List<Event> events) {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.toOutJson());
        }
        return PayloadEncryptor.encrypt(array.toString());
    }


    private final class GreenOutHandler extends Handler {

        public GreenOutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is handled first, because the constructor queues it before any caller can
            // reach enqueue.
            switch (msg.what) {
                case 1:
                    handleEvent((Event) msg.obj);
                    break;
                case 0:
                    EventStore.trimOldEvents("evl_green_out");
                    EventStore.resetPostState("evl_green_out");
                    break;
            }
        }
    }

}
