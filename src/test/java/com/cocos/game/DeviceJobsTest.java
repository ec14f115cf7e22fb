/*
 * Runs device-side scripted flows against a freshly launched app and asserts on what each
 * produces: the replies the script hears, analytics records, started intents, device services and
 * stored state. Each test first drives `AppHost`, which launches the activity, delivers script
 * events with `send`, and simulates back, network, VPN, remote config and background changes.
 * Results are read back through `host.events` and `host.last`, or from static lists on the
 * analytics classes, Robolectric shadows and shared preferences. Because `FreshAppRunner` gives
 * every method its own sandbox, static counters and tracked-event lists start empty in each test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.constants.RemoteConfigKey;
import com.cocos.game.util.LaunchCounter;
import com.cocos.game.util.Util;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(FreshAppRunner.class)
public class DeviceJobsTest {
    /**
     * Recreated for every test in `launch`; its `events` list holds one `String[]` per script
     * event, with the event name in slot 0.
     */
    private AppHost host;

    @Before
    public void launch() {
        // Launching here means every test starts with the activity already created and its
        // start-up analytics already recorded.
        host = new AppHost(null);
        host.launch();
    }

    private AppActivity activity() {
        return (AppActivity) host.top();
    }

    /**
     * Counts how many times the script heard an event by that name. It is used to check that a
     * config update produces a new reply rather than only the start-up one.
     */
    private int count(String name) {
        int n = 0;
        for (String[] event : host.events) if (event[0].equals(name)) n++;
        return n;
    }

    /**
     * Matches on the Adjust event token. The tracked list is static, so only the per-method
     * sandbox keeps an earlier test's events from matching here.
     */
    private static boolean tracked(String token) {
        for (AdjustEvent event : Adjust.trackedEvents) if (event.eventToken.equals(token)) return true;
        return false;
    }

    /**
     * Returns the first ThinkingAnalytics record whose `#event_name` matches, or null if there is
     * none. A caller chaining a getter on null then fails the test with a NullPointerException.
     */
    private static JSONObject trackedTa(String name) throws Exception {
        for (JSONObject record : ThinkingAnalyticsSDK.tracked) if (name.equals(record.optString("#event_name"))) return record;
        return null;
    }

    // job 1
    @Test
    public void startUp() throws Exception {
        // The script's start-up call; the `onLoadFirebaseConfig` reply bundles ad config, version
        // name and the ThinkingAnalytics device id.
        host.send("loadFirebaseConfig", "");
        JSONObject config = new JSONObject(host.last("onLoadFirebaseConfig"));
        assertEquals("rewarded_max", config.getJSONObject("adConf").getString("rewarded"));
        assertEquals("1.0.0", config.getString("curVersionName"));
        assertEquals(AppActivity.sThinkingAnalyticsSDK.getDeviceId(), config.getString("deviceId"));
        ViewGroup root = activity().getRootLayout();
        // After start-up, no `ImageView` may remain as a direct child of the root layout.
        for (int i = 0; i < root.getChildCount(); i++) assertFalse(root.getChildAt(i) instanceof ImageView);
        // The VPN state is pushed to the script at start-up without being asked for.
        assertEquals("no", host.last("onVpnChanged"));
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void startUpInALocaleWithOtherDigits() throws Exception {
        host.send("loadFirebaseConfig", "");
        // Robolectric reports 0 bytes of RAM; a number formatted in Arabic-Indic digits would read as 8 GiB
        assertEquals(0, new JSONObject(host.last("onLoadFirebaseConfig")).getDouble("androidRAM"), 0);
    }

    // job 2
    @Test
    public void remoteConfigUpdate() throws Exception {
        host.send("loadFirebaseConfig", "");
        // A remote config update must re-send `onLoadFirebaseConfig`, giving two replies in all:
        // the start-up one and this one.
        host.config(RemoteConfigKey.getAppRemoteConfigKey(), "{\"adConf\":{\"rewarded\":\"rewarded_admob\"},\"abTestFlag\":\"B\",\"isShowInterstAdResultPre\":false}");
        assertEquals(2, count("onLoadFirebaseConfig"));
        assertEquals("B", new JSONObject(host.last("onLoadFirebaseConfig")).getString("abTestFlag"));
        // The ad-space list is replaced rather than merged, so `rewarded_max` disappears because
        // the new list holds only `rewarded_admob`.
        host.config(RemoteConfigKey.getMaxConfig(), "{\"spaces\":[{\"spaceId\":\"rewarded_admob\",\"spaceName\":\"RRLite-Rewarded-GO2\",\"format\":3,"
                + "\"adSources\":[{\"adSource\":\"GO\",\"placementId\":\"p\"}]}]}");
        assertEquals("RRLite-Rewarded-GO2", AdcManagerHelper.getInstance().getAdSpaceById("rewarded_admob").getSpaceName());
        assertNull(AdcManagerHelper.getInstance().getAdSpaceById("rewarded_max"));
    }

    // job 14
    @Test
    public void loginAndEncryption() {
        host.send("loadFirebaseConfig", "");
        // The login reply carries the Facebook access token as `data`, with code 0 and an empty
        // `msg`.
        host.send("LoginWith", "{\"loginType\":\"facebook\"}");
        String token = AccessToken.getCurrentAccessToken().getToken();
        assertEquals("{\"data\":\"" + token + "\",\"code\":0,\"msg\":\"\"}", host.last("onLoginComplete"));
        host.send("LogOut", "");
        assertNull(AccessToken.getCurrentAccessToken());
        // Plain text that is not JSON still yields a non-empty encrypted string.
        host.send("GetEncryptedData", "hello");
        assertFalse(host.last("onGetEncryptedDataComplete").isEmpty());
    }

    // job 15
    @Test
    public void analyticsFromScript() throws Exception {
        // One event each to ThinkingAnalytics, Adjust (where `eventName` is used as the token) and
        // Firebase.
        host.send("TaCocosCreatorProxyApitrack", "{\"eventName\":\"level_start\",\"properties\":{\"level\":3}}");
        host.send("TaCocosCreatorProxyApitrackToAdjust", "{\"eventName\":\"abc123\"}");
        host.send("TaCocosCreatorProxyApitrackToFirebase", "{\"eventName\":\"level_up\",\"properties\":{\"level\":4}}");
        assertEquals(3, trackedTa("level_start").getJSONObject("properties").getInt("level"));
        assertTrue(tracked("abc123"));
        assertEquals("level_up", FirebaseAnalytics.logged.get(0).first);
        // Firebase parameters arrive as strings: level 4 is read back as "4".
        assertEquals("4", FirebaseAnalytics.logged.get(0).second.getString("level"));
    }

    // job 19
    @Test
    public void notificationPermission() throws Exception {
        host.send("loadFirebaseConfig", "");
        // The notification permission request follows the start-up call.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity()).getLastRequestedPermission().requestedPermissions[0]);
        // The argument is echoed back as `requestId`, so the script can match the reply to its
        // request.
        host.send("getNotificationStatus", "r1");
        assertEquals("r1", new JSONObject(host.last("onNotificationStatus")).getString("requestId"));
        host.send("gotoSettingPanel", "");
        // `otherIntents` collects the intents the activity starts; the last one is the settings
        // screen for this package.
        Intent settings = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.cocos.game", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    // job 20
    @Test
    public void vibrate() {
        // The argument is a duration in milliseconds, passed as a string.
        host.send("onVibrate", "200");
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    // job 21
    @Test
    public void storeUpdate() {
        host.send("goStoreUpdate", "");
        Intent market = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals("market://details?id=com.cocos.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    // job 22
    @Test
    public void fileChooser() throws Exception {
        host.send("openFileChooser", "image/*");
        Intent chooser = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Delivers the picked URI as the chooser's result.
        host.result("content://media/external/images/media/17");
        // the script gets a file it can read, holding the picked content
        assertEquals("picked content://media/external/images/media/17", new String(Files.readAllBytes(Paths.get(host.last("onFileSelectCb")))));
    }

    // job 23
    @Test
    public void backKey() {
        // Before the start-up call, back presses are not forwarded to the script; afterwards they
        // arrive with an empty argument.
        host.back();
        assertNull(host.last("onBackKeyPressed"));
        host.send("loadFirebaseConfig", "");
        host.back();
        assertEquals("", host.last("onBackKeyPressed"));
    }

    // job 24
    @Test
    public void networkState() {
        host.send("loadFirebaseConfig", "");
        // Each connectivity change is reported with its own event name.
        host.network(false);
        assertNotNull(host.last("onNetworkDisconnected"));
        host.network(true);
        assertNotNull(host.last("onNetworkConnected"));
    }

    // job 25
    @Test
    public void scriptErrors() {
        // "####" separates the message from the stack line; both parts must appear in the stored
        // report.
        host.send("postException", "TypeError: x is undefined####at level.js:10");
        // Bugly keeps each report it takes in its database before the upload.
        Cursor reports = RuntimeEnvironment.getApplication().openOrCreateDatabase("bugly_db_", 0, null).rawQuery("select _dt from t_cr", null);
        // The loop keeps the last row. ISO-8859-1 maps every byte to one char, so ASCII text
        // inside the blob can be found with `contains`.
        String report = "";
        while (reports.moveToNext()) report = new String(reports.getBlob(0), StandardCharsets.ISO_8859_1);
        assertTrue(report.contains("JSError") && report.contains("TypeError: x is undefined") && report.contains("at level.js:10"));
    }

    // job 26
    @Test
    public void attribution() throws Exception {
        // The reply mirrors Adjust's current attribution, including the `adid`.
        host.send("getAdjustAttribution", "");
        JSONObject attribution = new JSONObject(host.last("onAdjustAttribution"));
        assertEquals("Organic", attribution.getString("network"));
        assertEquals(Adjust.getAttribution().adid, attribution.getString("adid"));
        // asked before Adjust has received an attribution: an empty one
        Field received = Adjust.class.getDeclaredField("attribution");
        received.setAccessible(true);
        received.set(null, null);
        host.send("getAdjustAttribution", "");
        assertEquals("{}", host.last("onAdjustAttribution"));
    }

    // job 28
    @Test
    public void firstDayCounters() throws Exception {
        // After one launch, both the lifetime and the daily cold-start counters are 1.
        JSONObject superProperties = AppActivity.sThinkingAnalyticsSDK.getSuperProperties();
        assertEquals(1, superProperties.getInt("cold_start_times_life"));
        assertEquals(1, superProperties.getInt("cold_start_times_day"));
        // Five `game_play_end` events are enough for the first-day play event `1cio0f` to reach
        // Adjust.
        for (int i = 0; i < 5; i++) host.send("TaCocosCreatorProxyApitrack", "{\"eventName\":\"game_play_end\"}");
        assertTrue(tracked("1cio0f"));
        // Going to the background stores the first-day active time in milliseconds.
        host.background();
        assertTrue(GameApplication.sSharedPreferences.getLong("FirstDayActiveDuration", 0) > 0);
    }

    // job 29
    @Test
    public void vpnStatus() throws Exception {
        host.send("loadFirebaseConfig", "");
        assertEquals("no", host.last("onVpnChanged"));
        // A VPN change both re-notifies the script and sets the `is_vpn` super property.
        host.vpn(true);
        assertEquals("yes", host.last("onVpnChanged"));
        assertTrue(AppActivity.sThinkingAnalyticsSDK.getSuperProperties().getBoolean("is_vpn"));
    }

    @Test
    public void configFallsBackToDefaultsXml() throws Exception {
        host.send("loadFirebaseConfig", "");
        // First sets a real value so that the fallback below is seen to replace it.
        host.config(RemoteConfigKey.getAppRemoteConfigKey(), "{\"adConf\":{},\"abTestFlag\":\"S\",\"isShowInterstAdResultPre\":true}");
        assertEquals("S", new JSONObject(host.last("onLoadFirebaseConfig")).getString("abTestFlag"));
        // An empty remote value makes the reply fall back to the defaults XML, where `abTestFlag`
        // is "default".
        host.config(RemoteConfigKey.getAppRemoteConfigKey(), "");
        assertEquals("default", new JSONObject(host.last("onLoadFirebaseConfig")).getString("abTestFlag"));
        // A key missing from both sources reads as "" from Remote Config and is absent from the
        // defaults map.
        assertEquals("", FirebaseRemoteConfig.getInstance().getString(RemoteConfigKey.getCronPushConfig()));
        assertNull(activity().getRemoteConfigFromDefaultXML().get(RemoteConfigKey.getCronPushConfig()));
    }

    @Test
    public void launchCountsRollOverEachDay() throws Exception {
        JSONObject superProperties = AppActivity.sThinkingAnalyticsSDK.getSuperProperties();
        // The first launch marks a new user and sends `first_open` as a `track_first` event.
        assertTrue(superProperties.getBoolean("is_new_user"));
        assertEquals("track_first", trackedTa("first_open").getString("#type"));
        // A new counter reads the same preferences, so this second launch on the same day makes
        // the daily count 2.
        LaunchCounter counter = new LaunchCounter();
        counter.recordLaunch();
        assertEquals(2, counter.getDailyStarts());
        // Moving the stored day into the past makes the next launch restart the daily count at 1,
        // while the lifetime count keeps growing: 1 + 2 = 3.
        GameApplication.sSharedPreferences.edit().putString("last_start_day", "2000-01-01").commit();
        counter.recordLaunch();
        assertEquals(1, counter.getDailyStarts());
        assertEquals(3, counter.getLifetimeStarts());
    }

    @Test
    public void firstDayPlayAndDurationEventsGoToAdjust() throws Exception {
        for (int i = 0; i < 12; i++) host.send("TaCocosCreatorProxyApitrack", "{\"eventName\":\"game_play_end\"}");
        assertTrue(tracked("1cio0f"));
        assertTrue(tracked("bsmoiv"));
        // Durations are in milliseconds. Four minutes is not yet enough for `ykwe1u`; one more
        // minute, five in all, sends it.
        Util.addActiveDuration(4 * 60 * 1000);
        assertFalse(tracked("ykwe1u"));
        Util.addActiveDuration(60 * 1000);
        assertTrue(tracked("ykwe1u"));
        // crossing 10 and 20 minutes at once sends both events
        Util.addActiveDuration(16 * 60 * 1000);
        assertTrue(tracked("hc560f"));
        assertTrue(tracked("edebka"));
        // With the first active date moved into the past, the next play resets `FirstDayPlayCount`
        // to 0 rather than raising it to 13.
        GameApplication.sSharedPreferences.edit().putString("FirstActiveDate", "2000-01-01").commit();
        host.send("TaCocosCreatorProxyApitrack", "{\"eventName\":\"game_play_end\"}");
        assertEquals(0, GameApplication.sSharedPreferences.getInt("FirstDayPlayCount", -1));
    }

    @Test
    public void encryptedDataIsAesWithTheKeyResources() throws Exception {
        host.send("loadFirebaseConfig", "");
        host.send("GetEncryptedData", "{\"uid\":\"u1\",\"score\":42}");
        // Decrypts the reply with AES/CBC/PKCS5Padding. The key and IV are the default-charset
        // bytes of the two string resources, and the ciphertext is Base64 without line wraps.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(activity().getString(R.string.aes_key).getBytes(), "AES"),
                new IvParameterSpec(activity().getString(R.string.aes_iv).getBytes()));
        byte[] plain = cipher.doFinal(Base64.decode(host.last("onGetEncryptedDataComplete"), Base64.NO_WRAP));
        assertEquals("{\"uid\":\"u1\",\"score\":42}", new String(plain));
    }
}
