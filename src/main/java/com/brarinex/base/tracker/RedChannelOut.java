/*
 * Buffers events in memory and writes them in batches to the evl_red_out table on a dedicated
 * HandlerThread, then sends the stored rows through uploadTrackLogs. Five buffered events or a
 * five-second timer tick move the buffer to the table. Every tenth enqueue, and every timer flush,
 * requests an upload if the network is available. Each event in an upload is written with
 * toOutJson. Rows in flight are marked post state 1, deleted on success and reset to 0 on error.
 */
package com.brarinex.base.tracker;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class RedChannelOut {

    /**
     * Shared by flushPending when it fills the Bundle and by message 1 when it reads the batch
     * back.
     */
    private final String bundleKey = "EVLLIST_KEY";
    /**
     * Counts calls to enqueue since the last upload request. It is independent of the buffer size,
     * which drops to zero at every flush.
     */
    private final AtomicInteger eventCount = new AtomicInteger(0);
    /**
     * After each enqueue returns it holds at most four events, because reaching five triggers a
     * flush that clears it.
     */
    private final CopyOnWriteArrayList<Event> pendingEvents = new CopyOnWriteArrayList<>();
    /**
     * Set only for the duration of enqueue, so that a timer tick skips its flush during that time.
     */
    private boolean flushing;

    /**
     * 缓存事件，批量写入数据库后上传
     */
    private static class RedOutHolder {
        private static final RedChannelOut instance = new RedChannelOut();
    }

    private final Looper looper;
    private final RedOutHandler handler;

    private RedChannelOut() {
        HandlerThread thread =
                new HandlerThread("RedChannelOut");
        thread.start();
        looper = thread.getLooper();
        handler = new RedOutHandler(looper);
        // Rows a killed process left in post state 1 are made pending again.
        handler.sendEmptyMessage(0);
        // The buffer is empty during construction, so this only posts the first delayed message 3.
        // The handler keeps the five-second cycle going from then on.
        scheduleFlush();
    }

    public static RedChannelOut getInstance() {
        return RedOutHolder.instance;
    }

    /**
     *  把事件加入缓存队列，达到5条时转发给子线程handler
     *  子线程handler在handleMessage()中转发给EventStore. insertBatch()中进行数据库存储
     */
    public synchronized void enqueue(Event event) {
        flushing = true;

        pendingEvents.add(event);

        //批量数据达到5时，立即转发存储到数据库
        if (pendingEvents.size() >= 5) {
            flushPending();
        }

        if (eventCount.incrementAndGet() >= 10) {
            requestUpload();
        }

        flushing = false;
    }

    /**
     * 将缓存的事件数据 sendMessage() 转发给子线程handler
     */
    private synchronized void flushPending() {
        if (pendingEvents.isEmpty()) {
            return;
        }

        //创建一个事件list
        //新建后转移pendingEvents中的数据，然后清空pendingEvents
        ArrayList<Event> events = new ArrayList<>(pendingEvents);

        // Enqueue holds the same lock, so no event is added between the copy and this clear.
        pendingEvents.clear();

        // 把事件list放入Bundle和msg内
        Bundle bundle = new Bundle();

        //可以放入可序列化的ArrayList 序列化存储
        bundle.putSerializable(bundleKey, events);
        Message msg = handler.obtainMessage();
        msg.obj = bundle;
        msg.what = 1;
        //handler转发到子线程给EventStore数据库存储
        handler.sendMessage(msg);
    }

    /**
     * 5s 定时 调用下面执行搬运并上传动作
     * 里面判断 如果不在入队过程中且有数据时触发搬运动作
     */
    private void scheduleFlush() {
        // Moves a partial buffer to the table on a tick and asks for an upload, so fewer than ten
        // events are still sent within about five seconds.
        if (!flushing && !pendingEvents.isEmpty()) {
            flushPending();
            requestUpload();
        }
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * 先判断 网络吧，没网络直接不执行
     * 当触发搬运并上传动作时，
     * 会sendEmptyMessage给子线程的handler
     * 执行uploadEvents()方法的上传动作
     *
     * 10条数据调用
     */
    private void requestUpload() {
        // Resetting first means an offline request still uses up the ten-event count.
        eventCount.set(0);
        if (!NetworkUtil.isNetworkAvailable()) {
            /**
             * 无网络，退出
             */
            return;
        }
        handler.sendEmptyMessage(2);
    }

    private final class RedOutHandler extends Handler {

        public RedOutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /**
                     * 缓存事件转发过来，批量存储
                     */
                    Bundle bundle = (Bundle) msg.obj;
                    ArrayList<Event> events = (ArrayList<Event>) bundle.getSerializable(bundleKey);
                    EventStore.insertBatch("evl_red_out", events);
                    break;
                case 2:
                    /**
                     * 功能：
                     *  上传evl_red_out 表里事件数据
                     *
                     * 10条数据调用
                     */
                    uploadEvents();
                    break;
                case 0:
                    EventStore.trimOldEvents("evl_red_out");
                    EventStore.resetPostState("evl_red_out");
                    break;
                case 3:
                    /**
                     * 功能：
                     *  搬运 数据到存储表
                     *  上传数据操作
                     *
                     * 5s 定时调用
                     */
                    scheduleFlush();
                    break;
            }
        }
    }

    /**
     * 转发到子线程Handler后数据已存储到数据库
     * 进行数据上传操作
     */
    private void uploadEvents() {
        // The network can change between the request and this handler call, so it is checked
        // again.
        if (!NetworkUtil.isNetworkAvailable()) {
            /**
             * 无网络，退出
             */
            return;
        }

        List<Event> events = EventStore.queryPending("evl_red_out");

        events.size();

        if (events.size() == 0) {
            //没有需要上传的数据
            return;
        }

        // The callbacks below capture this list and either delete these rows or return them to
        // state 0.
        EventStore.updatePostState("evl_red_out", events,1);

        LogUploader.uploadTrackLogs(
                RequestParamsUtil.compressToBase64(buildPayload(events)),
                new BPDataCallback() {
                    @Override
                    public void onDataSuccess(@NonNull String data) {
                        EventStore.deleteEvents("evl_red_out",events);
                    }

                    @Override
                    public void onNetError(Throwable throwable) {
                        EventStore.updatePostState("evl_red_out", events,0);
                    }

                    @Override
                    public void onDataError(int code, String message) {
                        EventStore.updatePostState("evl_red_out", events,0);
                    }
                }
        );
    }

    /**
     * The JSON array text is encrypted here; uploadEvents then compresses it to Base64 before
     * calling uploadTrackLogs.
     */
    private String buildPayload(List<Event> events) {
        JSONArray array = new JSONArray();
        for (Event event : events) {
                array.put(event.toOutJson());
        }
        return PayloadEncryptor.encrypt(array.toString());
    }

}
