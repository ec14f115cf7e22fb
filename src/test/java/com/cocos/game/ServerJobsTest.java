/*
 * Runs flows that talk to a local `GameServer` — billing, push, local notices, deep links and
 * event upload — together with the rules for their error replies and filters. Each test starts the
 * server, passes its URL through the `game.server.url` system property, and then launches the app
 * through `AppHost`. Work that finishes asynchronously is driven by `host.pump()`. The `await` and
 * `reply` helpers pump up to 60 times until a condition holds, so a missing reply fails with
 * "timed out" instead of hanging. Notifications are checked through the `NotificationManager`'s
 * active list, sorted by id.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.service.notification.StatusBarNotification;

import com.android.billingclient.api.b_2;
import com.brarinex.base.tracker.db.EvlDatabaseHelper;
import com.brarinex.base.util.PreferencesHelper;
import com.cocos.game.util.RetryHandler;

import gameserver.GameServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(FreshAppRunner.class)
public class ServerJobsTest {
    private GameServer server;
    private AppHost host;

    @Before
    public void launch() throws IOException {
        server = GameServer.start();
        // Set before launch so it is already in place for anything that reads it while the app
        // starts.
        System.setProperty("game.server.url", server.url());
        host = new AppHost(null);
        host.launch();
    }

    @After
    public void stop() {
        server.stop();
        // System properties are JVM-wide and are not reset by the per-method class loader, so the
        // URL is cleared here.
        System.clearProperty("game.server.url");
    }

    @Test
    public void billingValidatesAnApprovedPurchaseOnTheGameServer() throws Exception {
        ready();
        String list = reply("onProductListReceived", "requestProductList",
                "[{\"productId\":\"vip_month\",\"productType\":1},{\"productId\":\"coins_100\",\"productType\":2}]");
        // Both products requested are listed in `res`.
        assertEquals(2, new JSONObject(list).getJSONArray("res").length());
        b_2.approveNextPurchase();
        JSONObject bought = new JSONObject(reply("onPurchaseComplete", "requestPurchase", "{\"productId\":\"vip_month\",\"productType\":1}"));
        assertEquals(0, bought.getInt("code"));
        assertTrue(bought.getJSONObject("res").getLong("expireTime") > bought.getJSONObject("res").getLong("currentServerTime"));
        // The purchase must have been validated on the server, with the app id and the purchase
        // token in the query.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/google/product/subscription/validate?appid=rhythmRushLite&purchaseToken=")));
        JSONObject status = new JSONObject(reply("onSubscriptionStatusReceived", "requestSubscriptionStatus", ""));
        assertEquals("vip_month", status.getJSONObject("res").getString("productId"));
        JSONObject card = new JSONObject(reply("onForeverCardStatusReceived", "requestPurchaseForeverCardStatus", "{\"productId\":\"coins_100\",\"productType\":2}"));
        // Queried as a forever card, `coins_100` is not owned after the `vip_month` purchase.
        assertFalse(card.getJSONObject("res").getBoolean("purchased"));
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapReachesTheScriptAndTheTokenIsRegistered() throws Exception {
        ready();
        host.push("{\"fcmId\":\"501\",\"activityType\":\"3\",\"songId\":\"88\",\"title\":\"New song\",\"body\":\"Play it\"}");
        assertEquals(1, shown().size());
        // The tap forwards only `activityType` and `songId` to the script, not the title or body.
        host.tap();
        assertEquals("{\"activityType\":\"3\",\"songId\":\"88\"}", host.last("onFcmClickAction"));
        host.token("tok-1");
        // Token registration goes to the server asynchronously, so the test polls for it rather
        // than checking at once.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/fcm/registryToken?appid=rhythmRushLite")));
    }

    @Test
    public void localNoticesShowWhenTheAppGoesToTheBackgroundUnlessCancelled() {
        ready();
        // Each notice is stored under `client_notification_<id>` as soon as it arrives.
        host.send("updateOfflinePushNoticeDatas", "[" + notice(101, "\"pushDelayTime\":\"1\"") + "," + notice(103, "\"pushDelayTime\":\"1\"") + "]");
        assertTrue(PreferencesHelper.getString("client_notification_101", "").contains("Title 101"));
        host.send("cancelOfflinePushNotice", "103");
        assertTrue(shown().isEmpty());
        host.background();
        // Nothing is shown until the app is backgrounded. The shown id is 10000 plus the notice
        // id, so 101 becomes 10101, while the cancelled 103 never appears.
        assertEquals(List.of(10101), shown());
    }

    @Test
    public void deeplinkReachesTheScript() {
        ready();
        host.view("rhythmrushlite://song/88?from=share");
        // The JSON escapes the path's slash, so the id "/88" appears as "\/88"; the type is the
        // URI host and the query is kept raw.
        assertEquals("{\"id\":\"\\/88\",\"type\":\"song\",\"query\":\"from=share\"}", host.last("onDeeplinkLaunch"));
    }

    @Test
    public void appEventsAreQueuedAndUploadedAsABatch() throws Exception {
        ready();
        host.push("{\"fcmId\":\"7\",\"activityType\":\"1\",\"title\":\"Hi\"}");
        // The push yields app events that are uploaded in at least two batch requests, after which
        // the local `evl_green_out` table must be empty.
        await(() -> server.requests.stream().filter(r -> r.startsWith("/log/v3/batchUploadLogs")).count() >= 2
                && DatabaseUtils.queryNumEntries(EvlDatabaseHelper.getInstance().getDatabase(), "evl_green_out") == 0);
    }

    // rules

    @Test
    public void billingPrechecksAndErrorReplies() throws Exception {
        ready();
        // With no purchase approved, the reply is code 8, `USER_CANCELED`.
        assertEquals("{\"code\":8, \"msg\":\"USER_CANCELED\"}", reply("onPurchaseComplete", "requestPurchase", "{\"productId\":\"coins_100\",\"productType\":2}"));
        assertEquals("{\"code\":4, \"msg\":\"JSON_PARSE_ERROR\"}", reply("onPurchaseComplete", "requestPurchase", "coins_100"));
        // A subscription product (`productType` 1) queried as a forever card gets code 100,
        // `OTHER_ERROR`.
        assertEquals("{\"code\":100, \"msg\":\"OTHER_ERROR\"}", reply("onForeverCardStatusReceived", "requestPurchaseForeverCardStatus", "{\"productId\":\"vip_month\",\"productType\":1}"));
        // no device id: the billing events stop, the forever card query still goes to the server, which refuses it
        String deviceId = GameApplication.deviceID;
        GameApplication.deviceID = "";
        assertEquals("{\"code\":1, \"msg\":\"INIT_FAIL\"}", reply("onProductListReceived", "requestProductList", "[]"));
        assertEquals("{\"code\":4, \"msg\":\"JSON_PARSE_ERROR\"}", reply("onForeverCardStatusReceived", "requestPurchaseForeverCardStatus", "{\"productId\":\"c\",\"productType\":2}"));
        // The device id is restored so the purchase below runs with it.
        GameApplication.deviceID = deviceId;
        // the server gone: an approved purchase is tried three times, then fails verification
        server.stop();
        b_2.approveNextPurchase();
        assertEquals("{\"code\":5, \"msg\":\"VERIFY_FAIL\"}", reply("onPurchaseComplete", "requestPurchase", "{\"productId\":\"coins_100\",\"productType\":2}"));
    }

    @Test
    public void retryHandlerRetriesFailuresAndNon2xxTwiceMore() {
        // Two retries mean three attempts: two 500 replies followed by a 200 succeed; three
        // failures stop with `failed`, and the fourth code is never used.
        assertEquals("[500, 500, ok]", retried(500, 500, 200));
        assertEquals("[500, 500, 500, failed]", retried(500, 500, 500, 200));
        assertEquals("[io, io, io, failed]", retried(-1, -1, -1, 200));
    }

    @Test
    public void pushFiltersDropWrongSilentAndOtherVersionMessages() throws Exception {
        ready();
        // In turn these lack a title, lack an `activityType`, are silent (`activityType` -1), and
        // require a newer version code.
        host.push("{\"fcmId\":\"1\",\"activityType\":\"1\",\"body\":\"no title\"}");
        host.push("{\"fcmId\":\"2\",\"title\":\"no type\"}");
        host.push("{\"fcmId\":\"3\",\"activityType\":\"-1\",\"title\":\"silent\"}");
        host.push("{\"fcmId\":\"4\",\"activityType\":\"1\",\"title\":\"too new\",\"minVersionCode\":\"2\"}");
        assertTrue(shown().isEmpty());
        // A range of 1 to 1 is accepted, so the app's version code is expected to be 1.
        host.push("{\"fcmId\":\"6\",\"activityType\":\"1\",\"title\":\"in range\",\"minVersionCode\":\"1\",\"maxVersionCode\":\"1\"}");
        assertEquals(1, shown().size());
    }

    @Test
    public void alarmNoticesShowAtTheirMinuteUnlessCancelledForTheDayAndDelayedOnesStopInTheForeground() {
        ready();
        Calendar now = Calendar.getInstance();
        // Minutes since midnight plus one, which sets the trigger for the next minute; at 13:45
        // this gives 13·60 + 45 + 1 = 826.
        int next = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1;
        // The cancel is sent before the notice exists and still applies for the day.
        host.send("cancelDayPushNotice", "111");
        host.send("updateOfflinePushNoticeDatas", "[" + notice(110, "\"triggerTime\":\"" + next + "\"") + "," + notice(111, "\"triggerTime\":\"" + next + "\"")
                + "," + notice(102, "\"pushDelayTime\":\"9\"") + "," + notice(105, "\"pushDelayTime\":\"9\"") + "," + notice(104, "\"pushDelayTime\":\"9\"") + "]");
        host.background();
        // Going back to the foreground stops the delayed notices, so only alarm 110 shows at its
        // minute.
        host.foreground();
        await(() -> shown().contains(10110));
        assertEquals(List.of(10110), shown());
        // 105 replaces 102; shown delayed notices are removed
        host.background();
        await(() -> shown().contains(10105));
        assertEquals(List.of(10104, 10105, 10110), shown());
        // After showing, a delayed notice's stored data is removed.
        assertNull(PreferencesHelper.getString("client_notification_104", null));
    }

    @Test
    public void alarmNoticeCancelledAfterItWasScheduledIsNotShown() {
        ready();
        // the notices are saved at once, so the alarm is queued before the cancel comes
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Calendar now = Calendar.getInstance();
        int next = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1;
        host.send("updateOfflinePushNoticeDatas", "[" + notice(110, "\"triggerTime\":\"" + next + "\"") + "," + notice(101, "\"pushDelayTime\":\"120\"") + "]");
        host.send("cancelDayPushNotice", "110");
        host.background();
        await(() -> shown().contains(10101));
        assertEquals(List.of(10101), shown());
    }

    @Test
    public void deeplinkBeforeReadyIsHeldAndOnlyTheLatestIsSent() {
        host.view("rhythmrushlite://song/1");
        host.view("rhythmrushlite://skin/2?x=y");
        // Links opened before the start-up call are held back from the script.
        assertNull(host.last("onDeeplinkLaunch"));
        ready();
        await(() -> host.last("onDeeplinkLaunch") != null);
        // Only the later link is delivered, and only once.
        assertEquals(1, host.events.stream().filter(e -> e[0].equals("onDeeplinkLaunch")).count());
        assertEquals("{\"id\":\"\\/2\",\"type\":\"skin\",\"query\":\"x=y\"}", host.last("onDeeplinkLaunch"));
    }

    /** The script's start-up call, and the notification permission it asks for allowed. */
    private void ready() {
        host.send("loadFirebaseConfig", "");
        host.allow();
    }

    private static String notice(int id, String extra) {
        // Titles and subtitles are one-element arrays.
        return "{\"id\":" + id + ",\"title\":[\"Title " + id + "\"],\"subTitle\":[\"Body " + id + "\"]," + extra + "}";
    }

    /** The ids of the notifications showing, in order. */
    private List<Integer> shown() {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification n : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            ids.add(n.getId());
        }
        // Sorted so comparisons do not depend on the order in which the notification manager lists
        // them.
        ids.sort(null);
        return ids;
    }

    /** Sends a script event and pumps until the script hears one more event of that name. */
    private String reply(String name, String event, String arg) {
        // Counted before sending, so an earlier reply with the same name cannot satisfy the wait.
        long before = count(name);
        host.send(event, arg);
        await(() -> count(name) > before);
        return host.last(name);
    }

    private long count(String name) {
        return host.events.stream().filter(e -> e[0].equals(name)).count();
    }

    private void await(BooleanSupplier done) {
        // At most 60 pumps; the final assert reports "timed out" if the condition never held.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) host.pump();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs a RetryHandler over replies given as HTTP codes (-1: the connection fails); what reached it, in order. */
    private String retried(int... codes) {
        // A copy-on-write list, since the OkHttp callbacks may add to it from another thread.
        List<String> seen = new CopyOnWriteArrayList<>();
        // A one-element array lets the interceptor lambda advance the index; each attempt consumes
        // the next code.
        int[] call = {0};
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            int code = codes[call[0]++];
            if (code < 0) {
                seen.add("io");
                throw new IOException("refused");
            }
            // A 200 reply is not recorded as a code; the success callback adds what it receives,
            // which the expectations show as the body "ok".
            if (code != 200) seen.add(String.valueOf(code));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("x")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "ok")).build();
        }).build();
        // The interceptor answers every attempt, so this address is never contacted.
        Request request = new Request.Builder().url("http://127.0.0.1:9/x").build();
        // Arguments are the client, the request, 2 retries, the success and failure callbacks, and
        // 1000.
        client.newCall(request).enqueue(new RetryHandler(client, request, 2, seen::add, e -> seen.add("failed"), 1000));
        // Four pumps leave room for all retries to run before the list is read.
        for (int i = 0; i < 4; i++) host.pump();
        return seen.toString();
    }
}
