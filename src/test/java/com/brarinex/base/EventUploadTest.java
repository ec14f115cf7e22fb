/*
 * Runs the event tracker end to end under Robolectric. Each test starts the SDK with an OkHttp
 * client whose only interceptor is FakeServer, so every upload is answered in-process and
 * recorded. Tests then track events and check two things: the postState of each row in the event
 * tables, read straight from the database by postStates, and the forms that were posted. Replies
 * reach their callbacks through the main looper, so await idles that looper and polls a condition
 * until it holds or five seconds pass. The field and decodeEvents helpers unpack the posted form,
 * and decodeEvents undoes the events payload's encoding.
 */
package com.brarinex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.brarinex.base.model.Event;
import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.util.PayloadEncryptor;
import com.brarinex.base.net.scaffold.callback.CoreJsonObjectCallback;
import com.brarinex.base.request.BPDataCallback;
import com.brarinex.base.request.LogUploader;
import com.brarinex.base.request.MagRequestHelper;
import com.brarinex.base.tracker.EventStore;
import com.brarinex.base.tracker.db.EvlDatabaseHelper;
import com.brarinex.base.tracker.util.TrackerUtil;
import com.cocos.game.FreshAppRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application, so the game's own start-up does not run first; a new process for each test
@RunWith(FreshAppRunner.class)
@Config(application = Application.class)
public class EventUploadTest {

    /** Answers every call itself, as the log server would, and keeps what it was sent. */
    static class FakeServer implements Interceptor {
        /**
         * The interceptor adds requests on OkHttp's threads while the test thread reads them, so a
         * copy-on-write list is used.
         */
        final List<Request> requests = new CopyOnWriteArrayList<>();
        /**
         * The test changes code and reply between uploads while calls read them on other threads,
         * so both are volatile. A reply of code 0 is what the first test treats as accepted.
         */
        volatile int code = 200;
        volatile String reply = "{\"code\":0}";

        @Override
        public Response intercept(Chain chain) {
            // chain.proceed is never called, so no request leaves the process. Each response is
            // built from code and reply as they stand when the call arrives.
            requests.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(code).message("x")
                    .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * request list and the default code and reply.
     */
    private final FakeServer server = new FakeServer();

    @Before
    public void initSdk() {
        // The SDK must be initialised before the tracker type and client are set, and the tables
        // are cleared after that, so postStates sees only the current test's rows.
        Application app = RuntimeEnvironment.getApplication();
        MagBase.initialize(app, "rhythm-app", "gp", "gaid-1");
        TrackerUtil.initTrackerType(1);
        // The SDK's client is built from this builder, so every tracker upload and request helper
        // call passes through server.
        NetExManager.getInstance().initWithBuilder(app, new OkHttpClient.Builder().addInterceptor(server));
        for (String table : new String[] {"evl_events", "evl_events_play", "evl_red_out", "evl_green_out"}) {
            EvlDatabaseHelper.getInstance().getDatabase().delete(table, null, null);
        }
    }

    @Test
    public void trackedEventIsQueuedUploadedAsOneBatchAndKeptUntilTheServerTakesIt() throws Exception {
        // The first upload gets a non-zero code. The test expects the row to stay in evl_green_out
        // with postState 0, so it waits as pending rather than being dropped.
        server.reply = "{\"code\":1,\"desc\":\"busy\"}";
        track("FCM_REACH", "REACH", "t1");
        await(() -> server.requests.size() == 1 && postStates("evl_green_out").equals("0"));

        // This time the upload is accepted, and both rows leave the table. Together with the
        // request count reaching only 2, this means one POST carried both events.
        server.reply = "{\"code\":0,\"data\":\"ok\"}";
        track("FCM_CLICK", "CLICK", "t2");
        await(() -> server.requests.size() == 2 && postStates("evl_green_out").isEmpty());

        Request post = server.requests.get(1);
        assertEquals("https://game-log.streaming.example/log/v3/batchUploadLogs", post.url().toString());
        FormBody form = (FormBody) post.body();
        assertEquals("rhythm-app", field(form, "appId"));
        // trackerType was set in initSdk, but it must not appear as a form field.
        assertNull(field(form, "trackerType"));
        JSONObject common = new JSONObject(field(form, "commonParams"));
        assertEquals("Android", common.getString("os"));
        assertEquals(MagCoreConfig.deviceId, common.getString("device_id"));
        // the failed first event goes again, oldest first, with the new one
        JSONArray events = decodeEvents(field(form, "events"));
        assertEquals(2, events.length());
        JSONObject first = events.getJSONObject(0);
        assertEquals("FCM_REACH", first.getString("evt_id"));
        // The category and label passed to track become cat and sub_cat. The channel "gp" given to
        // MagBase.initialize becomes app_channel.
        assertEquals("ITEM", first.getString("cat"));
        assertEquals("REACH", first.getString("sub_cat"));
        assertEquals("gp", first.getString("app_channel"));
        // evt_ext, passed as an ordinary param, is lifted to the event's top level and removed
        // from evt_data, while title stays in evt_data.
        assertEquals("{\"k\":\"v\"}", first.getString("evt_ext"));
        assertEquals("t1", first.getJSONObject("evt_data").getString("title"));
        assertFalse(first.getJSONObject("evt_data").has("evt_ext"));
        assertEquals("FCM_CLICK", events.getJSONObject(1).getString("evt_id"));
    }

    @Test
    public void rowsStillBeingPostedWhenTheLastProcessDiedAreSentAgain() {
        // An event inserted by hand and marked postState 1 looks like a row that was mid-upload
        // when an earlier process ended.
        Event old = new Event();
        old.setEventId("OLD");
        EventStore.insert("evl_green_out", old);
        EventStore.updatePostState("evl_green_out", EventStore.queryPending("evl_green_out"), 1);
        track("FCM_REACH", "REACH", "t1");
        // The table ends empty after a single request, so the stuck OLD row was put back to
        // pending and sent in the same batch as the new event.
        await(() -> server.requests.size() == 1 && postStates("evl_green_out").isEmpty());
    }

    @Test
    public void channelBatchSizeAndPostStateRules() {
        // not real-time: a realtime trigger still takes the priority channel, others wait in
        // memory and reach evl_red_out five at a time
        MagBase.trackerEvent("E", "ITEM", "PLAY", new HashMap<>(), false);
        // The PLAY trigger is uploaded at once through evl_green_out, even though the call is not
        // real-time.
        await(() -> server.requests.size() == 1 && postStates("evl_green_out").isEmpty());
        for (int i = 0; i < 4; i++) {
            MagBase.trackerEvent("E" + i, "ITEM", "CLICK", new HashMap<>(), false);
        }
        // After four CLICK events nothing has reached evl_red_out, so they are still held in
        // memory.
        assertEquals("", postStates("evl_red_out"));
        MagBase.trackerEvent("E4", "ITEM", "CLICK", new HashMap<>(), false);
        // The fifth event flushes all five as pending rows, "00000", one digit per row.
        await(() -> postStates("evl_red_out").equals("00000"));

        // a batch is the 50 oldest pending rows; rows being posted are skipped until reset
        for (int i = 0; i < 55; i++) {
            Event e = new Event();
            e.setEventId("B" + i);
            // Rising timestamps make evtTs order match insertion order, so B0 is the oldest row.
            e.setTimestamp(1000 + i);
            EventStore.insert("evl_events", e);
        }
        List<Event> batch = EventStore.queryPending("evl_events");
        // 55 pending rows, but a batch is capped at 50, starting from the oldest.
        assertEquals(50, batch.size());
        assertEquals("B0", batch.get(0).getEventId());
        EventStore.updatePostState("evl_events", batch, 1);
        // Marking the batch as being posted hides those 50 rows, leaving 55 − 50 = 5 pending.
        assertEquals(5, EventStore.queryPending("evl_events").size());
        EventStore.resetPostState("evl_events");
        // resetPostState makes every row pending again, so the query is back at its cap of 50.
        assertEquals(50, EventStore.queryPending("evl_events").size());
    }

    @Test
    public void requestHelperSendsParamsAndHeadersAndAnswersOnTheMainThread() {
        // For the request helper the reply code 200 is the success case, unlike the tracker upload
        // above.
        server.reply = "{\"code\":200,\"data\":{\"url\":\"a/b\"}}";
        List<Object> got = new CopyOnWriteArrayList<>();
        MagRequestHelper.startRequestAsync("GET", "cfg", requestParams(), new CoreJsonObjectCallback(recorder(got)));
        await(() -> got.size() == 2);
        Request get = server.requests.get(0);
        // For GET, only q is sent, in the query string with its space percent-encoded. trackerType
        // is dropped, and bp_client_ip goes out as a header instead.
        assertEquals("https://game-log.streaming.example/cfg?q=a%20b", get.url().toString());
        assertEquals("10.0.0.7", get.header("bp_client_ip"));
        // The recorder stores the looper it ran on first, so this proves the callback ran on the
        // main thread.
        assertSame(Looper.getMainLooper(), got.get(0));
        // the reply's data is decoded (escaped slashes undone) before it reaches the callback
        assertEquals("{\"url\":\"a/b\"}", got.get(1));

        // From here on the fake server answers with HTTP status 500.
        server.code = 500;
        got.clear();
        MagRequestHelper.startRequestAsync("POST", "log", requestParams(), new CoreJsonObjectCallback(recorder(got)));
        await(() -> got.size() == 2);
        Request post = server.requests.get(1);
        assertEquals("https://game-log.streaming.example/log", post.url().toString());
        assertEquals("10.0.0.7", post.header("bp_client_ip"));
        FormBody form = (FormBody) post.body();
        // The POST form holds just q, since trackerType and bp_client_ip are not form fields.
        assertEquals(1, form.size());
        assertEquals("a b", field(form, "q"));
        assertSame(Looper.getMainLooper(), got.get(0));
        // Only the second entry is checked, and only that it mentions the status.
        assertTrue(got.get(1).toString().contains("500"));

        // in init mode 0 too: the tracker upload carries its common params as JSON, not as "channel"
        AppConfig.initMode = 0;
        // AppConfig.initMode stays 0 here; only the upload's URL is checked.
        got.clear();
        LogUploader.uploadTrackLogs("e", recorder(got));
        await(() -> got.size() == 2);
        // This is the third request overall, after the GET and the POST above.
        assertEquals("https://game-log.streaming.example/log/v3/batchUploadLogs", server.requests.get(2).url().toString());
    }

    private static HashMap<String, String> requestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("trackerType", "1");
        params.put("bp_client_ip", "10.0.0.7");
        params.put("q", "a b");
        return params;
    }

    /**
     * Every callback path adds exactly two entries, the current looper and then the outcome. That
     * is why callers wait for size 2 and read indexes 0 and 1.
     */
    private static BPDataCallback recorder(List<Object> got) {
        return new BPDataCallback() {
            @Override
            public void onNetError(Throwable tr) {
                got.add(Looper.myLooper());
                got.add(tr);
            }

            @Override
            public void onDataSuccess(String data) {
                got.add(Looper.myLooper());
                got.add(data);
            }

            @Override
            public void onDataError(int code, String desc) {
                got.add(Looper.myLooper());
                got.add(code + " " + desc);
            }
        };
    }

    /**
     * Goes through the four-argument trackerEvent, with title kept in evt_data and evt_ext given
     * as a JSON string.
     */
    private static void track(String action, String label, String title) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("evt_ext", "{\"k\":\"v\"}");
        MagBase.trackerEvent(action, "ITEM", label, params);
    }

    /** postState of each row, oldest first, e.g. "01". */
    private static String postStates(String table) {
        // Builds one digit per row, oldest first. An empty table gives an empty string, which is
        // how the tests detect that every row has been uploaded.
        StringBuilder sb = new StringBuilder();
        try (Cursor c = EvlDatabaseHelper.getInstance().getDatabase()
                .rawQuery("select postState from " + table + " order by evtTs", null)) {
            while (c.moveToNext()) {
                sb.append(c.getInt(0));
            }
        }
        return sb.toString();
    }

    /** Replies reach the callbacks through the main looper, so it is run while waiting. */
    private static void await(BooleanSupplier done) {
        // The deadline is checked before each round, so a condition that never holds fails with
        // "timed out" after about five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the queued main-looper work is what delivers replies to callbacks and lets
            // queued tracker work proceed.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep lets OkHttp's threads make progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the first value with that name, or null when the form has no such field; assertNull
     * relies on that.
     */
    private static String field(FormBody form, String name) {
        for (int i = 0; i < form.size(); i++) {
            if (form.name(i).equals(name)) {
                return form.value(i);
            }
        }
        return null;
    }

    private static JSONArray decodeEvents(String base64) throws Exception {
        // Base64 is decoded first, then the gzip stream is read.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // The text is decrypted only after it has been decompressed and read as UTF-8, and the
        // result is parsed as a JSON array.
        return new JSONArray(PayloadEncryptor.decrypt(out.toString("UTF-8")));
    }
}
