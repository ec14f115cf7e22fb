/*
 * Stores each enqueued event in the evl_events_play table on its own HandlerThread. When the
 * network is up, it then uploads every row queryPending returns as one encrypted batch. All table
 * work runs on that thread in message order, so the trim and reset the constructor queues run
 * before any insert. A batch is marked post state 1 while its request is open, deleted when the
 * upload succeeds and set back to 0 on a network or data error.
 */
package com.brarinex.base.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.brarinex.base.AppConfig;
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

public class GreenChannel {

    /**
     * Holder idiom: the instance, and with it the worker thread, is created on the first
     * getInstance call.
     */
    private static class GreenChannelHolder {
        private static final GreenChannel instance = new GreenChannel();
    }

    private final Looper looper;
    private final GreenChannelHandler handler;

    private GreenChannel() {
        HandlerThread thread =
                new HandlerThread("GreenChannel");
        thread.start();
        looper = thread.getLooper();
        handler = new GreenChannelHandler(looper);
        // Rows a killed process left in post state 1 are made pending again.
        handler.sendEmptyMessage(0);
    }


    public static GreenChannel getInstance() {
        return GreenChannelHolder.instance;
    }


    /**
     * 直接将事件发送到内部handler
     */
    public void enqueue(Event event){
        if (event == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = event;
        // What value 1 means one event to store and maybe upload; value 0 trims and resets the
        // table and is sent once, from the constructor.
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread. A failed insert (row id -1 or below) stops here without
     * uploading. When offline, the stored row is only sent once a later event arrives while the
     * network is up, because this is the only caller of uploadPendingEvents.
     */
    private void handleEvent(Event event) {
        long rowId = EventStore.insert("evl_events_play",event);

        if (rowId <=-1) return;

        if (!NetworkUtil.isNetworkAvailable()) {
            /**
             * 无网络，退出
             */
            return;
        }

        uploadPendingEvents();
    }

    private void uploadPendingEvents() {
        List<Event> events = EventStore.queryPending("evl_events_play");

        if (events.size() == 0) {
            //没有需要上传的数据
            return;
        }

        // The batch is marked before the request starts. The callbacks below capture this same
        // list, so they delete or restore exactly these rows.
        EventStore.updatePostState("evl_events_play", events,1);

        LogUploader.uploadLogs(
                RequestParamsUtil.compressToBase64(buildPayload(events)),
                new BPDataCallback() {
                    @Override
                    public void onDataSuccess(@NonNull String data) {
                        EventStore.deleteEvents("evl_events_play",events);
                    }

                    @Override
                    public void onNetError(Throwable throwable) {
                        EventStore.updatePostState("evl_events_play", events,0);
                    }

                    @Override
                    public void onDataError(int code, String message) {
                        EventStore.updatePostState("evl_events_play", events,0);
                    }
                }
        );
    }

    /**
     * Each event is serialized with toJson when initMode is 0 and with toAltJson otherwise. The
     * events are joined into one JSON array and the array's text is encrypted; the caller then
     * compresses that result to Base64.
     */
    private String buildPayload(List<Event> events) {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            if (AppConfig.initMode == 0) {
                array.put(event.toJson());
            }else {
                array.put(event.toAltJson());
            }
        }
        return PayloadEncryptor.encrypt(array.toString());
    }


    private final class GreenChannelHandler extends Handler {

        public GreenChannelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case 1:
                    handleEvent((Event) msg.obj);
                    break;
                case 0:
                    EventStore.trimOldEvents("evl_events_play");
                    EventStore.resetPostState("evl_events_play");
                    break;
            }
        }
    }

}
