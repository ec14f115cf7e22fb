package com.cocos.game;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import com.cocos.game.adc.Magnet;
import com.cocos.game.fcm.ClientNotificationHelper;
import com.cocos.game.fcm.FCMNotification;

/**
 * The application class. It holds the process-wide state the code reads statically and starts
 * what must run before any activity: ThinkingData, Adjust, the Magnet ad and tracking layer, the restore of
 * stored client notifications and the notification close receiver.
 */
public class GameApplication extends Application {
    /**
     * Overrides the game_server_url setting when set, e.g. -Dgame.server.url=http://localhost:8080
     */
    private static final String SERVER_URL_PROPERTY = "game.server.url";

    /**
     * Set in onCreate; static readers that run earlier see null.
     */
    public static Application instance;
    public static SharedPreferences sSharedPreferences;
    public static Handler mainHandler;
    /**
     * The id sent to the game server. AdsManager restores it from the preferences
     * ("RhythmRushDeviceId") or sets it from the gaid or ThinkingData's device id; null until then.
     */
    public static String deviceID;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // This is the same file name the default shared preferences use, so code using either API
        // sees the same data.
        sSharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

        // Set before anything reads it: AppActivity.init, billing, push and the ad layer.
        AppActivity.sThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(this, getString(R.string.thinking_app_id));
        // Nothing else starts Adjust; AppActivity forwards onResume/onPause and reads its attribution.
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION));
        // Starts MagBase, both AppThread copies and the ad layer's lifecycle hooks.
        Magnet.init(this);
        // Needs the AppThread set up by Magnet.init.
        ClientNotificationHelper.getInstance().init();
        FCMNotification.initNotificationBroadcast(this);
    }

    /**
     * The game server's base URL, without a trailing slash (callers append "/path").
     */
    public static String getGameServerUrl() {
        // Read on every call, so a changed property applies to the next call.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            // The resource is used when the property is null or empty.
            url = instance.getString(R.string.game_server_url);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
