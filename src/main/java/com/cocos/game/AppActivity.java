/*
 * Runs the game's Android activity and bridges it to the Cocos script layer through
 * JsbBridgeWrapper: script events are wired to ads, billing, notifications, file picking and
 * vibration, and native events go back on the game thread. onCreate covers the screen with the
 * start_bg image and calls init, which sets analytics super properties, configures Firebase Remote
 * Config with XML defaults, a fetch and a real-time listener, and registers listeners. The isReady
 * flag is set by StartupRunnable after the script sends "loadFirebaseConfig"; until then, events
 * the native side pushes on its own are held (FCM taps, deeplinks, config) or dropped (network
 * changes, back key, preload errors). The merged config built in addCommonParamsToConfig lives in
 * remoteConfigJson and is passed to AdsManager. Lifecycle callbacks are forwarded to SDKWrapper,
 * Adjust and AdsManager, and first-day active time is counted between onResume and onPause.
 */
package com.cocos.game;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.util.AdvertisingIdClientUtil;
import com.cocos.game.constants.RemoteConfigKey;
import com.cocos.game.fcm.ClientNotificationHelper;
import com.cocos.game.fcm.FCMData;
import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.thinking.OpenType;
import com.cocos.game.util.AppUtils;
import com.cocos.game.util.DeviceInfo;
import com.cocos.game.util.FcmUtil;
import com.cocos.game.util.LaunchCounter;
import com.cocos.game.util.Notification;
import com.cocos.game.util.TaCocosCreatorProxyApi;
import com.cocos.game.util.Util;
import com.cocos.game.util.VPNCheckUtil;
import com.cocos.game.util.VibrationHelper;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.CallbackManager;

public class AppActivity extends CocosActivity {
    private static final String TAG = "RhythmRushAppActivity";
    /**
     * Request code for the file chooser; onActivityResult handles this code itself and hands every
     * other request code to the CallbackManager.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Request code for the notification permission request; onRequestPermissionsResult reacts only
     * to this code.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 100;
    /**
     * Never assigned in this class; init skips the launch-count properties and auto-tracking when
     * it is null.
     */
    public static ThinkingAnalyticsSDK sThinkingAnalyticsSDK;

    public static List<OnAttributionChangedCallback> attributionChangedCallbacks = new ArrayList<>();
    /**
     * Latest merged app config, set only by addCommonParamsToConfig; it is null when neither
     * Firebase nor the defaults XML gave an app config, and it is what the script receives as
     * onLoadFirebaseConfig.
     */
    JSONObject remoteConfigJson;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    private NetworkMonitor networkMonitor;
    private GoogleBillingManager googleBillingManager;
    /**
     * Main-looper handler that runs checkActiveDurationTask; onDestroy removes everything posted
     * to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start of the active interval not yet added to the first-day duration; onResume and each 60 s
     * tick reset it.
     */
    private long startTime;
    /**
     * Stopped by StartupRunnable when not null; this class never assigns it.
     */
    AnimatedVectorDrawable startupAvd = null;
    /**
     * False until StartupRunnable runs on the UI thread; every dispatch of native-initiated events
     * checks it first.
     */
    boolean isReady = false;
    /**
     * Epoch milliseconds taken at the start of init and sent to the script inside the config as
     * coolStartTime.
     */
    private long coldStartTime = 0;
    JsbBridgeWrapper jsbBridgeWrapper;
    /**
     * Pending payload of a tapped real FCM notification; notifyFCMInfoToGame sends it and then
     * sets it back to null.
     */
    private String fcmJson;
    /**
     * Pending link data of a tapped client-side notification, handled like fcmJson but under the
     * client notification type.
     */
    private String clientFcmJson;
    private FrameLayout bannerContainer;
    private FrameLayout rootLayout;
    /**
     * Deeplink that arrived before isReady; PostStartupRunnable sends it and clears it.
     */
    JSONObject deeplinkJsonObject;
    /**
     * Parsed from the game log key of Remote Config; when present, its two access keys are copied
     * into every config built afterwards.
     */
    JSONObject gameLogConfig = null;

    /**
     * Created with the activity, handed to RhythmLoginManager in init, and given every activity
     * result that is not a file pick.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();

    static {
        // Loads the native fmod library when the class is first loaded, which is before init calls
        // FMOD.init.
        System.loadLibrary("fmod");
    }

    /**
     * Posted by onResume and re-posted every 60 s. On a first-day-active user each tick adds the
     * time since startTime and moves startTime forward, so onPause adds only the remainder.
     * Example: resume at 0 s, ticks at 60 s and 120 s add 60 s each, pause at 150 s adds 30 s, for
     * 150 s in total.
     */
    private Runnable checkActiveDurationTask = new Runnable() {
        @Override
        public void run() {
            // 仅在首日留存的情况下才统计
            if (Util.isFirstDayActive()) {
                // 累计上报从上次上报到现在的活跃时长
                Util.addActiveDuration(System.currentTimeMillis() - startTime);
                startTime = System.currentTimeMillis();
            }
            // 60s 执行一次
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Reused list holding the left and right gesture exclusion strips; updateGestureExclusionRects
     * clears and refills it on each layout.
     */
    List<Rect> rects = new ArrayList<>(2);

    /**
     * Callback receiving whether the install's attribution is organic.
     */
    public interface OnAttributionChangedCallback {
        void onReceived(boolean isOrganic);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is first reported to SafeDK touch detection; the return value is the normal
        // dispatch result.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Enriches the config with version, RAM, device model, network type, analytics device id,
     * channel, language, cold start time, MCC and build info. It also sets analytics super
     * properties from abTestFlag and isShowInterstAdResultPre when present and adds revenue_ladder
     * parsed as JSON. It then stores the config as remoteConfigJson and passes it to AdsManager. A
     * null config skips enrichment but still replaces the stored config with null.
     */
    final void addCommonParamsToConfig(JSONObject remoteConfig) {
        if (remoteConfig != null) {
            try {
                double ram = DeviceInfo.getTotalRAM(this);
                Log.d("CocosHelper", "androidRAM: " + ram);
                remoteConfig.put("curVersionCode", AppUtils.getVersionCode());
                remoteConfig.put("curVersionName", AppUtils.getVersionName());
                remoteConfig.put("androidRAM", ram);
                // getString throws when either key is missing, and the catch below then skips all
                // later fields, but the config is still stored.
                if (gameLogConfig != null) {
                    remoteConfig.put("accessKeyId", gameLogConfig.getString("accessKeyId"));
                    remoteConfig.put("accessKeySecret", gameLogConfig.getString("accessKeySecret"));
                }
                // putOpt leaves the key out when the value is null, where put would fail or remove
                // it.
                remoteConfig.putOpt("model", CocosHelper.getDeviceModel());
                remoteConfig.putOpt("netType", String.valueOf(CocosHelper.getNetworkType()));
                remoteConfig.putOpt("deviceId", sThinkingAnalyticsSDK.getDeviceId());
                remoteConfig.putOpt("channel", AppUtils.getApkChannel());
                remoteConfig.putOpt("lan", CocosHelper.getCurrentLanguage());
                remoteConfig.putOpt("coolStartTime", coldStartTime);
                remoteConfig.putOpt("mcc", Util.getPhoneMCC());
                remoteConfig.putOpt("brand", Build.BRAND);
                remoteConfig.putOpt("manufacturer", Build.MANUFACTURER);
                remoteConfig.putOpt("osVersion", Build.VERSION.RELEASE);
                // Only the keys present in the config are set, so an empty object is passed when
                // neither flag exists.
                JSONObject superProperties = new JSONObject();
                if (remoteConfig.has("abTestFlag")) {
                    superProperties.putOpt("ab_test_flag", remoteConfig.getString("abTestFlag"));
                }
                if (remoteConfig.has("isShowInterstAdResultPre")) {
                    superProperties.putOpt("is_show_inters_ad", remoteConfig.getBoolean("isShowInterstAdResultPre"));
                }
                sThinkingAnalyticsSDK.setSuperProperties(superProperties);
                String revenueLadder = getRevenueLadder();
                Log.d("CocosHelper", "getRevenueLadder: " + revenueLadder);
                // An empty ladder adds no key. A string that is not valid JSON throws, which ends
                // enrichment here.
                if (!revenueLadder.isEmpty()) {
                    remoteConfig.putOpt("revenue_ladder", new JSONObject(revenueLadder));
                }
            } catch (Exception e) {

            }
        }
        // Reached whether enrichment finished, stopped part way or was skipped for null, so
        // AdsManager gets the same object the script will later receive.
        this.remoteConfigJson = remoteConfig;
        AdsManager.updateAppRemoteConfigStatic(remoteConfig);
    }

    /**
     * Android 13 及以上的系统默认不允许发送通知，需要手动开启权限
     */
    final void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks only when the permission is not yet granted; the answer comes back through
            // onRequestPermissionsResult with NOTIFICATION_REQUEST_CODE.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);
            }
        }
    }

    /**
     * Tracks how the app was opened: an FCM launch when the intent carries notification data,
     * otherwise a desktop launch. It stores a tapped notification's payload by type and, for the
     * rhythmrushlite scheme, builds a deeplink object from the URI path, host and query. Both are
     * sent at once when isReady, otherwise they are kept for PostStartupRunnable.
     */
    private void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra reads as 0. A type matching neither constant is still tracked, but no
        // payload is stored.
        int fcmType = intent.getIntExtra("intent_fcm_type", 0);
        FCMData fcmData = intent.getParcelableExtra("intent_notification_data");
        if (fcmData != null) {
            GameTrackUtil.launchApp(OpenType.FCM, fcmData);
            GameTrackUtil.trackFCMNotificationClick(fcmData);
            if (fcmType == FCMNotification.TYPE_REAL_FCM) {
                fcmJson = fcmData.generateCocosScriptArgs();
            } else if (fcmType == FCMNotification.TYPE_CLIENT_NOTIFICATION) {
                clientFcmJson = fcmData.getLinkData();
            }

            // Before the activity is ready the payload stays in its field, and PostStartupRunnable
            // later calls notifyFCMInfoToGame for both types.
            if (isReady) {
                notifyFCMInfoToGame(fcmType);
            }
        } else {
            GameTrackUtil.launchApp(OpenType.DESKTOP, null);
        }
        Log.d(TAG, "checkIntent: isReady = " + isReady);
        if (intent.getScheme() != null && intent.getScheme().equals("rhythmrushlite")) {
            JSONObject deeplinkData = new JSONObject();
            try {
                Uri uri = intent.getData();
                deeplinkData.put("id", uri.getPath());
                deeplinkData.put("type", uri.getHost());
                deeplinkData.put("query", uri.getQuery());
            } catch (JSONException ignored) {
            }
            if (isReady) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onDeeplinkLaunch", deeplinkData.toString());
                    }
                });
            } else {
                // Only the latest deeplink is kept; a second one before ready replaces the first.
                deeplinkJsonObject = deeplinkData;
            }
        }
    }

    /**
     * Copies the Adjust attribution fields into JSON. JSONObject.put with a null value removes the
     * key, so fields Adjust left null are absent from the result.
     */
    private JSONObject getAttributionJson(AdjustAttribution attribution) throws JSONException {
        JSONObject adjustObject = new JSONObject();
        adjustObject.put("trackerToken", attribution.trackerToken);
        adjustObject.put("trackerName", attribution.trackerName);
        adjustObject.put("network", attribution.network);
        adjustObject.put("campaign", attribution.campaign);
        adjustObject.put("adgroup", attribution.adgroup);
        adjustObject.put("creative", attribution.creative);
        adjustObject.put("clickLabel", attribution.clickLabel);
        adjustObject.put("adid", attribution.adid);
        return adjustObject;
    }


    @NonNull
    final Map<String, String> getRemoteConfigFromDefaultXML() {
        Map<String, String> remoteConfigMapFromDefaultXML = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            Resources res = getResources();
            parser = res.getXml(R.xml.remote_config_defaults);
            String name = null;
            String value;
            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if ("key".equals(parser.getName())) {
                    // nextText leaves the parser on the matching end tag, so the next() below
                    // moves past it to the following event.
                    name = parser.nextText();
                } else if (RemoteConfigKey.getAppRemoteConfigKey().equals(name) && "value".equals(parser.getName())) {
                    value = parser.nextText();
                    remoteConfigMapFromDefaultXML.put(RemoteConfigKey.getAppRemoteConfigKey(), value);
                } else if (RemoteConfigKey.getMaxConfig().equals(name) && "value".equals(parser.getName())) {
                    value = parser.nextText();
                    remoteConfigMapFromDefaultXML.put(RemoteConfigKey.getMaxConfig(), value);
                } else if (RemoteConfigKey.getRevenueLadder().equals(name) && "value".equals(parser.getName())) {
                    value = parser.nextText();
                    remoteConfigMapFromDefaultXML.put(RemoteConfigKey.getRevenueLadder(), value);
                }
                eventType = parser.next();
            }
        } catch (Exception ignored) {
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return remoteConfigMapFromDefaultXML;
    }

    private String getRevenueLadder() {
        // Firebase returns an empty string for an unknown key. The XML fallback is then used, and
        // it is null when the XML lacks the key.
        String revenueLadder = FirebaseRemoteConfig.getInstance().getString(RemoteConfigKey.getRevenueLadder());
        if (revenueLadder.isEmpty()) {
            revenueLadder = getRemoteConfigFromDefaultXML().get(RemoteConfigKey.getRevenueLadder());
        }
        Log.d("CocosHelper", "updateAppRemoteConfig revenueLadder: " + revenueLadder);
        return revenueLadder;
    }

    /**
     * Runs once from onCreate. It counts the launch and sets analytics super properties, then
     * configures Remote Config and builds the config from the values already available. It starts
     * a fetch and a real-time listener that both rebuild the config, registers the script
     * listeners and finally handles the launch intent. The loadFirebaseConfig listener is what
     * later runs StartupRunnable with the cover image and its parent.
     */
    private void init(final ViewGroup group, final ImageView view) {
        jsbBridgeWrapper = JsbBridgeWrapper.getInstance();
        coldStartTime = new Date().getTime();
        if (sThinkingAnalyticsSDK != null) {
            try {
                LaunchCounter launchCounter = new LaunchCounter();
                launchCounter.recordLaunch();
                JSONObject superProperties = new JSONObject();
                superProperties.put("cold_start_times_life", launchCounter.getLifetimeStarts());
                superProperties.put("cold_start_times_day", launchCounter.getDailyStarts());
                superProperties.put("installer_package_name", Util.getInstallerPackageName(this));
                superProperties.put("lat", AdvertisingIdClientUtil.getIsLimitAdTracking());
                // Set once here, and on a first-day launch set again below with channel and
                // is_new_user added.
                sThinkingAnalyticsSDK.setSuperProperties(superProperties);
                if (Util.isFirstDayActive()) {
                    superProperties.put("channel", AppUtils.getApkChannel());
                    superProperties.put("is_new_user", true);
                    sThinkingAnalyticsSDK.setSuperProperties(superProperties);
                    // first_open is tracked as a first event only on the first active day.
                    TDFirstEvent event = new TDFirstEvent("first_open", null);
                    sThinkingAnalyticsSDK.track(event);
                } else {
                    // On later days a stored is_new_user of true is turned to false, so returning
                    // users stop being marked as new.
                    JSONObject existProperties = sThinkingAnalyticsSDK.getSuperProperties();
                    if (existProperties == null) {
                        existProperties = new JSONObject();
                        existProperties.put("channel", AppUtils.getApkChannel());
                    }
                    // A missing "is_new_user", for example in the fresh object built just above,
                    // reads as false, so ta_app_cold_start is still tracked below.
                    if (existProperties.optBoolean("is_new_user")) {
                        existProperties.put("is_new_user", false);
                        sThinkingAnalyticsSDK.setSuperProperties(existProperties);
                    }
                }
                // Tracked on every launch where analytics is present, after first_open on the
                // first day.
                sThinkingAnalyticsSDK.track("ta_app_cold_start", null);
            } catch (JSONException ignore) {
            }

            List<ThinkingAnalyticsSDK.AutoTrackEventType> list = new ArrayList<>();
            list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            sThinkingAnalyticsSDK.enableAutoTrack(list);
        }

        // 初始化 Firebase Remote Config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 600 s minimum interval, a fetchAndActivate within ten minutes of the last fetch
        // uses cached values instead of the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults are applied asynchronously. updateAppRemoteConfig does not rely on them,
        // because for empty values it reads the same XML itself.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // 更新配置
        updateAppRemoteConfig(firebaseRemoteConfig);
        // fetch_duration is the time in ms from here to completion and is tracked for both
        // outcomes.
        final long fetchStartTime = System.currentTimeMillis();
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                long fetchEndTime = System.currentTimeMillis();
                JSONObject fetchDurationObj = new JSONObject();
                try {
                    fetchDurationObj.put("fetch_duration", fetchEndTime - fetchStartTime);
                } catch (JSONException ignore) {

                }
                if (task.isSuccessful()) {
                    // updated is true only when newly fetched values were activated, but the
                    // config is rebuilt either way.
                    boolean updated = task.getResult();
                    Log.d(TAG, "fetchAndActivate Config params updated: " + updated);
                    updateAppRemoteConfig(firebaseRemoteConfig);
                    sThinkingAnalyticsSDK.track("firebase_fetch_succ", fetchDurationObj);
                } else {
                    sThinkingAnalyticsSDK.track("firebase_fetch_fail", fetchDurationObj);
                }
            }
        });
        //实时监听FireBase配置表的修改，立即应用！
        firebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d(TAG, "addOnConfigUpdateListener Updated keys: " + configUpdate.getUpdatedKeys());
                // A real-time update only fetches, so the values must be activated before the
                // config is rebuilt from them.
                firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "addOnConfigUpdateListener Config params updated: " + task.getResult());
                            //这里更新remoteConfigJson
                            updateAppRemoteConfig(firebaseRemoteConfig);
                        }
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.d(TAG, "addOnConfigUpdateListener Config update error with code: " + error.getCode());
            }
        });
        // The script sends this once it has loaded; StartupRunnable then runs on the UI thread
        // with the cover image so it can be removed.
        jsbBridgeWrapper.addScriptEventListener("loadFirebaseConfig",
                s -> runOnUiThread(new StartupRunnable(this, group, view)));
        TaCocosCreatorProxyApi.setupScriptEventListeners(this);
        // Uses the native library loaded in the static block.
        FMOD.init(this);
        Log.d(TAG, "FMOD init" + FMOD.checkInit());
        // Receives remoteConfigJson as built by the updateAppRemoteConfig call above, which may be
        // null; later rebuilds reach AdsManager through updateAppRemoteConfigStatic.
        AdsManager.init(jsbBridgeWrapper, sThinkingAnalyticsSDK, remoteConfigJson);
        try {
            // is_vpn and mcc are added as super properties on every launch, whether or not the
            // launch counting above ran.
            JSONObject isVpnSuperProperties = new JSONObject();
            isVpnSuperProperties.put("is_vpn", VPNCheckUtil.isVPN());
            isVpnSuperProperties.put("mcc", Util.getPhoneMCC());
            sThinkingAnalyticsSDK.setSuperProperties(isVpnSuperProperties);
        } catch (JSONException ignored) {

        }
        // 设置 script listener
        setupScriptEventListeners();
        // Kept so onDestroy can end the billing connection.
        googleBillingManager = GoogleBillingManager.getInstance();
        RhythmLoginManager.init(callbackManager);

        // The script's string is the MIME type to pick; the chosen file's path returns through
        // onFileSelectCb.
        jsbBridgeWrapper.addScriptEventListener("openFileChooser", s -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openFileChooser(s);
            }
        }));

        // Runs after the bridge and its listeners exist. isReady is still false here, so the
        // launch intent's payload and deeplink are held for PostStartupRunnable.
        checkIntent(getIntent());
        BuglyAgent.initSDK(this);
        FcmUtil.checkAndSendToken();
    }

    /**
     * Registers the script-to-native events. Most handlers move to the UI thread, and any reply
     * goes back to the script through CocosHelper.runOnGameThread. The string s is passed on
     * unchanged except where it is parsed below.
     */
    private void setupScriptEventListeners() {
        jsbBridgeWrapper.addScriptEventListener("onVibrate",
            s -> runOnUiThread(() -> {
                // s must be a decimal integer; it is parsed into the long given to
                // VibrationHelper.
                VibrationHelper.vibrateOnce(AppActivity.this, Long.parseLong(s));
            }));
        jsbBridgeWrapper.addScriptEventListener("goStoreUpdate",
            s -> runOnUiThread(() -> Util.openAppInGooglePlay(AppActivity.this, AppUtils.getApplicationID())));
        jsbBridgeWrapper.addScriptEventListener("triggerRewardedAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().showRewardedAd(s)));

        jsbBridgeWrapper.addScriptEventListener("cancelRewardedAdOperation",
                s -> runOnUiThread(Magnet::stopTriggerRewardedAd));
        // Registered with an empty body so the event is accepted and has no effect.
        jsbBridgeWrapper.addScriptEventListener("cancelInterstitialAdOperation", s -> runOnUiThread(() -> {
            // 插屏广告无需取消操作
        }));
        jsbBridgeWrapper.addScriptEventListener("triggerInterstitialAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().showInterstitialAd(s)));
        jsbBridgeWrapper.addScriptEventListener("triggerNativeAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().showNativeAd(s)));
        jsbBridgeWrapper.addScriptEventListener("triggerOpenAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().showOpenAd(s)));
        jsbBridgeWrapper.addScriptEventListener("triggerBannerAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().showBannerAd(s)));
        jsbBridgeWrapper.addScriptEventListener("hideBannerAd",
                s -> runOnUiThread(() -> AdsManager.getInstance().hideBannerAd()));
        jsbBridgeWrapper.addScriptEventListener("getAdCacheStatus",
                s -> runOnUiThread(() -> AdsManager.getInstance().getAdCacheStatus(s)));
        // s is sent back as requestId so the script can match the reply to its request; the status
        // is read on the game thread.
        jsbBridgeWrapper.addScriptEventListener("getNotificationStatus", s -> runOnUiThread(() -> {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("requestId", s);
                        obj.put("hasGranted", Notification.hasNotification(AppActivity.this));
                        Log.d(TAG, "run: getNotificationStatus:" + obj.toString());
                    } catch (JSONException ignored) {
                    }
                    jsbBridgeWrapper.dispatchEventToScript("onNotificationStatus", obj.toString());
                }
            });
        }));
        jsbBridgeWrapper.addScriptEventListener("gotoSettingPanel", s -> runOnUiThread(() -> {
            Notification.gotoSettingPanel(AppActivity.this);
        }));
        jsbBridgeWrapper.addScriptEventListener("showMediationDebugger", s -> runOnUiThread(() -> {
            AppLovinSdk.getInstance(AppActivity.this).showMediationDebugger();
        }));
        jsbBridgeWrapper.addScriptEventListener("getAdShowingStatus",
                s -> runOnUiThread(() -> AdsManager.getInstance().getAdShowingStatus(s)));
        // Logs on the calling thread before moving to the UI thread.
        jsbBridgeWrapper.addScriptEventListener("canTriggerFullScreenAd", s -> {
            Log.d(TAG, "setupScriptEventListeners: canTriggerFullScreenAd:" + s);
            runOnUiThread(() -> AdsManager.getInstance().canTriggerFullScreenAd(s));
        });
        jsbBridgeWrapper.addScriptEventListener("startAdCachingProcess", s -> runOnUiThread(() -> {
            AdsManager.getInstance().startAdCachingProcess(s);
        }));

        jsbBridgeWrapper.addScriptEventListener("postException", s -> runOnUiThread(() -> {
            // Splits the script's text on "####": "a####b" posts "a" and "b", "a####b####c" posts
            // "a" and "b" and drops "c", and text without the separator is posted whole with an
            // empty second part.
            String[] arr = s.split("####");
            if (arr.length > 1) {
                BuglyAgent.postException(5, "JSError", arr[0], arr[1]);
            } else {
                BuglyAgent.postException(5, "JSError", s, "");
            }
        }));
        // Only saves the data for scheduling; the script can cancel it with the two events below.
        jsbBridgeWrapper.addScriptEventListener("updateOfflinePushNoticeDatas", s -> runOnUiThread(() -> {
            Log.d(TAG, "updateOfflinePushNoticeDatas--" + s);
            ClientNotificationHelper.getInstance().saveClientFCMData(s);
        }));
        jsbBridgeWrapper.addScriptEventListener("cancelDayPushNotice",
                s -> runOnUiThread(() -> ClientNotificationHelper.getInstance().cancelClientFCMData(s)));
        jsbBridgeWrapper.addScriptEventListener("cancelOfflinePushNotice",
                s -> runOnUiThread(() -> ClientNotificationHelper.getInstance().cancelOfflinePushNotice(s)));
        // Runs on the calling thread with no UI-thread hop; only the reply is moved to the game
        // thread.
        jsbBridgeWrapper.addScriptEventListener("getAdjustAttribution", s -> {
            try {
                AdjustAttribution attribution = Adjust.getAttribution();
                // Null until Adjust has received an attribution; the script then gets an empty one.
                if (attribution == null) {
                    CocosHelper.runOnGameThread(() -> jsbBridgeWrapper.dispatchEventToScript("onAdjustAttribution", "{}"));
                    return;
                }
                JSONObject adjustObject = getAttributionJson(attribution);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onAdjustAttribution", adjustObject.toString());
                    }
                });
            } catch (JSONException ignored) {
            }
        });
        // The revenue string is passed to Util.updateAdRevenue as received.
        jsbBridgeWrapper.addScriptEventListener("sendCompareRevenue",
            s -> runOnUiThread(() -> {
                Log.d(TAG, "sendCompareRevenue:" + s);
                Util.updateAdRevenue(s);
            }));
    }

    /**
     * Sends the pending payload of one notification type to the script as onFcmClickAction and
     * then clears it. An unknown type, an empty payload or a not-ready activity returns without
     * sending and leaves the payload in place for a later call. jsonData is captured now, so the
     * runnable sends the value as it was at call time.
     */
    final void notifyFCMInfoToGame(int fcmType) {
        final String jsonData;
        if (fcmType == FCMNotification.TYPE_REAL_FCM) {
            jsonData = fcmJson;
        } else if (fcmType == FCMNotification.TYPE_CLIENT_NOTIFICATION) {
            jsonData = clientFcmJson;
        } else {
            jsonData = null;
        }

        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        if (isReady) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(jsonData)) {
                        Log.d(TAG, "onFcmClickAction -->" + jsonData);
                        jsbBridgeWrapper.dispatchEventToScript("onFcmClickAction", jsonData);

                        // Clearing happens on the game thread after the dispatch. A newer intent's
                        // data cleared here is still sent by the dispatch that intent posted.
                        if (fcmType == FCMNotification.TYPE_REAL_FCM) {
                            fcmJson = null;
                        } else if (fcmType == FCMNotification.TYPE_CLIENT_NOTIFICATION) {
                            clientFcmJson = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Fades the view out while scaling it to zero over 200 ms, then removes it from its parent
     * when the animation ends.
     */
    private void removeViewWithAnimation(final ImageView view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.play(fadeOut).with(scaleX).with(scaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        });
        animatorSet.start();
    }

    /**
     * Posts the removal to the UI thread, because PostStartupRunnable calls this from the game
     * thread.
     */
    final void removeIvBgCover(final ViewGroup group, final ImageView view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                group.removeView(view);
            }
        });
    }

    /**
     * Replaces any earlier monitor, unregistering it first so only one callback stays registered.
     * Connect and disconnect events reach the script only once the activity is ready; earlier ones
     * are not queued.
     */
    final void startNetworkMonitor() {
        if (networkMonitor != null) {
            networkMonitor.unregisterNetworkCallback();
            networkMonitor = null;
        }
        networkMonitor = new NetworkMonitor(this, new NetworkMonitor.NetworkStatusCallbackImpl() {
            @Override
            public void onConnected() {
                super.onConnected();
                if (isReady) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onNetworkConnected");
                        }
                    });
                }
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                if (isReady) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onNetworkDisconnected");
                        }
                    });
                }
            }
        });
    }

    /**
     * When gesture back is off and the navigation bar is hidden, it excludes a full-height strip
     * on each side as wide as the system gesture inset, so edge swipes reach the game. Otherwise
     * it clears all exclusions. Example: a 1080 px wide screen with 48 px insets excludes x 0 to
     * 48 and 1032 to 1080. The exclusion API exists only from Android Q.
     */
    private void updateGestureExclusionRects() {
        View decorView = getWindow().getDecorView();
        if (!AppUtils.isEnableGestureBack() && (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            WindowInsets insets = decorView.getRootWindowInsets();
            final int width = getResources().getDisplayMetrics().widthPixels;
            final int height = getResources().getDisplayMetrics().heightPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && insets != null) {
                decorView.getSystemGestureExclusionRects().clear();
                // 左右两侧按系统手势区域宽度排除系统手势
                Insets systemGestureInsets = insets.getSystemGestureInsets();
                rects.clear();
                rects.add(new Rect(0, 0, systemGestureInsets.left, height));
                rects.add(new Rect(width - systemGestureInsets.right, 0, width, height));
                decorView.setSystemGestureExclusionRects(rects);
            }
        } else {
            // Setting an empty list removes the strips set in an earlier layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rects.clear();
                decorView.setSystemGestureExclusionRects(rects);
            }
        }
    }

    public FrameLayout getBannerContainer() {
        return bannerContainer;
    }

    /**
     * 检测是否联网并启动网络诊断
     */
    public void checkNetworkStatus() {
        if (networkMonitor != null) {
            boolean isOnline = networkMonitor.getNetworkStatus();
            networkMonitor.startNetworkDiagnose(isOnline);
        }
    }

    /**
     * Also a no-op until the monitor exists.
     */
    public void checkOnlineWhenAdRequested() {
        if (networkMonitor != null) {
            networkMonitor.checkOnlineWhenAdRequested();
        }
    }

    /**
     * Looks up contentViewId once and caches it; onCreate calls this first, so the cover image and
     * the banner share the same root.
     */
    public FrameLayout getRootLayout() {
        if (rootLayout == null) {
            rootLayout = findViewById(contentViewId);
        }
        return rootLayout;
    }

    /**
     * Creates the banner container only once: a transparent, full-width, bottom-centered layout
     * added to the root. It is not clickable, so taps on its empty area are not consumed. Later
     * calls reuse it.
     */
    public void initBannerContainer() {
        if (bannerContainer == null) {
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            bannerContainer = new FrameLayout(this);
            bannerContainer.setId(R.id.banner_base_container);
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
            bannerContainer.setClickable(false);
            getRootLayout().addView(bannerContainer, bannerLayoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
            if (requestCode == FILE_SELECT_CODE) {
                // Any result but RESULT_OK sends an empty path, so the script always gets a callback.
                if (resultCode == RESULT_OK) {
                    // The chooser gives a content URI, not a file: its content is copied into the
                    // cache, under the URI's last segment kept to a name inside the cache folder,
                    // and that file's path is sent.
                    File file = new File(getCacheDir(), new File(data.getData().getLastPathSegment()).getName());
                    // try-with-resources closes both streams; writeAll copies every byte and
                    // overwrites a cached file with the same name.
                    try (Source in = Okio.source(getContentResolver().openInputStream(data.getData())); BufferedSink out = Okio.buffer(Okio.sink(file))) {
                        out.writeAll(in);
                    }
                    final String path = file.getPath();//得到文件的目录或者说途径
                    Log.d(TAG, "onFileSelectCb, path = " + path);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onFileSelectCb", path);
                        }
                    });
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onFileSelectCb", "");
                        }
                    });
                }
            } else {
                // Results with other request codes, such as those of the login flow started
                // through RhythmLoginManager, are routed here.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // A failure anywhere above, including the file copy, ends here with only a log, and in
            // that case no onFileSelectCb is sent.
            Log.d(TAG, "onActivityResult: error = " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // When AdsManager reports that it handled the back press, neither SDKWrapper nor the
        // default finishing runs.
        if (AdsManager.getInstance().onBackPressed()) {
            return;
        }
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Covers the root with the stretched start_bg image, which stays until PostStartupRunnable
        // removes it. SDKWrapper is initialised before init so that init's work runs with it set
        // up.
        super.onCreate(savedInstanceState);
        final ViewGroup group = getRootLayout();
        final ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(R.drawable.start_bg);
        group.addView(view);
        SDKWrapper.shared().init(this);
        init(group, view);
        // Sticky immersive fullscreen: the bars hide again after the user reveals them with a
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Recomputes the gesture exclusion strips on every layout of the decor view, such as after
        // rotation or inset changes.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateGestureExclusionRects();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the task root tears down the shared services; an instance that is not the root
        // returns right after super and leaves them untouched.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        // All steps share one try, so a failure in one skips those after it.
        try {
            if (networkMonitor != null) {
                networkMonitor.unregisterNetworkCallback();
            }
            if (sThinkingAnalyticsSDK != null) {
                sThinkingAnalyticsSDK.flush();
            }
            jsbBridgeWrapper.removeAllListeners();
            AdsManager.getInstance().onDestroy();
            googleBillingManager.endConnection();
            FMOD.close();
            handler.removeCallbacksAndMessages(null);
            // Set to null after its posts are removed, so the task cannot be posted again.
            checkActiveDurationTask = null;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Once ready it is sent to the script as
        // onBackKeyPressed; before that it is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isReady) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onBackKeyPressed");
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        // 必须要调用这句
        setIntent(intent);
        // Handled like the launch intent; when the activity is ready, the notification payload and
        // deeplink are dispatched right away.
        checkIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        Adjust.onPause();
        AdsManager.getInstance().onPause();
        // Adds the time since the last tick and stops the ticks, so nothing is counted while
        // paused; onResume starts a new interval.
        if (Util.isFirstDayActive()) {
            // 累计上报从上次上报到现在的活跃时长
            Util.addActiveDuration(System.currentTimeMillis() - startTime);
            handler.removeCallbacks(checkActiveDurationTask);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            // Only a denial is recorded. A grant leaves the flag unchanged, and an empty result,
            // as from a cancelled request, changes nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Util.setNotificationPermissionDenied(true);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        Adjust.onResume();
        AdsManager.getInstance().onResume();
        // handler.post runs the task almost at once. Its first tick adds about 0 ms and schedules
        // the next one 60 s later.
        if (Util.isFirstDayActive()) {
            // 记录当前时间
            startTime = System.currentTimeMillis();
            // 启动定时执行
            handler.post(checkActiveDurationTask);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * 进入系统文件选择器
     *
     * @param fileType 文件类型
     */
    public void openFileChooser(String fileType) {
        Log.d(TAG, "openFileChooser: fileType = " + fileType);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if ("".equals(fileType)) {
            fileType = "*/*";
        }
        intent.setType(fileType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            safedkStartActivityForResult(this, Intent.createChooser(intent, "Chose File"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException e) {
            // Reached when no app can handle the chooser intent; no onFileSelectCb is sent in that
            // case.
            Toast.makeText(this, "Please install a file manager", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 经 SafeDK 检测后调用 startActivityForResult
     */
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivityForResult(intent, requestCode);
    }

    public JsbBridgeWrapper getJsbBridgeWrapper() {
        return jsbBridgeWrapper;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * 发送前3个预加载都失败事件
     */
    public void sendPreloadNetworkErrorEvent() {
        // Does nothing when Util.isMccChinaOrNone() is true, and also before the activity is
        // ready, since the event is not queued.
        if (Util.isMccChinaOrNone()) {
            return;
        }
        if (isReady) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onPreloadFailMoreThanThree");
                }
            });
        }
    }

    /**
     * Builds the app config from Firebase. When Firebase gives an empty app config or getMaxConfig
     * value, that value comes from the defaults XML instead. The config is then enriched and
     * stored, the getMaxConfig value goes to AdcManagerHelper and, once ready, the config is sent
     * to the script. It is called at init, after every fetch and after every real-time activation.
     */
    public void updateAppRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        try {
            String rhythmRushConfig = firebaseRemoteConfig.getString(RemoteConfigKey.getAppRemoteConfigKey());
            String maxConfig = firebaseRemoteConfig.getString(RemoteConfigKey.getMaxConfig());
            Log.d("CocosHelper", "updateAppRemoteConfig rhythmRushConfig: " + rhythmRushConfig);
            // A JSON parse failure in any value below ends the method before remoteConfigJson or
            // the Magnet config is touched.
            JSONObject jsonConfig = null;
            String gameLogConfigStr = firebaseRemoteConfig.getString(RemoteConfigKey.getGameLogConfig());
            Log.d("CocosHelper", "updateAppRemoteConfig gameLogConfigStr empty: " + TextUtils.isEmpty(gameLogConfigStr));
            // An empty value keeps the previously parsed gameLogConfig.
            if (!TextUtils.isEmpty(gameLogConfigStr)) {
                gameLogConfig = new JSONObject(gameLogConfigStr);
            }
            boolean isRhythmRushConfigEmpty = TextUtils.isEmpty(rhythmRushConfig);
            boolean isMaxConfigEmpty = TextUtils.isEmpty(maxConfig);
            // Example: an empty app config with a non-empty max config takes the app config from
            // XML and the max config from Firebase; when both are non-empty, the XML is not read.
            if (isRhythmRushConfigEmpty || isMaxConfigEmpty) {
                Map<String, String> remoteConfigFromDefaultXML = getRemoteConfigFromDefaultXML();
                if (isRhythmRushConfigEmpty) {
                    String str = remoteConfigFromDefaultXML.get(RemoteConfigKey.getAppRemoteConfigKey());
                    if (!TextUtils.isEmpty(str)) {
                        // When the XML has no app config either, jsonConfig stays null and a null
                        // config is stored.
                        jsonConfig = new JSONObject(str);
                    }
                } else {
                    jsonConfig = new JSONObject(rhythmRushConfig);
                }
                if (isMaxConfigEmpty) {
                    maxConfig = remoteConfigFromDefaultXML.get(RemoteConfigKey.getMaxConfig());
                }
            } else {
                jsonConfig = new JSONObject(rhythmRushConfig);
            }
            Log.d(TAG, "updateAppRemoteConfig: jsonConfig:" + jsonConfig);
            addCommonParamsToConfig(jsonConfig);
            Log.d(TAG, "after updateAppRemoteConfig: jsonConfig updated");
            Log.d(TAG, "updateAppRemoteConfig: maxConfig:" + maxConfig);
            AdcManagerHelper.getInstance().updateMagnetConfig(maxConfig);
            if (isReady) {
                Log.d(TAG, "updateAppRemoteConfig: onLoadFirebaseConfig");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // remoteConfigJson is read when the runnable runs, so a rebuild that
                        // happens before then is what gets sent.
                        jsbBridgeWrapper.dispatchEventToScript("onLoadFirebaseConfig", remoteConfigJson.toString());
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
