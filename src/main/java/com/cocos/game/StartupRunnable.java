/*
 * Runs on the UI thread each time the script sends loadFirebaseConfig. It stops the startup
 * animation, asks for notification permission and makes sure the config carries ad settings. It
 * then hands delivery of held data to PostStartupRunnable on the game thread, starts network
 * monitoring and marks the activity ready.
 */
package com.cocos.game;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cocos.game.constants.RemoteConfigKey;
import com.cocos.lib.CocosHelper;

import org.json.JSONObject;

class StartupRunnable implements Runnable {

    final AppActivity activity;
    final ViewGroup group;
    final ImageView view;

    StartupRunnable(AppActivity activity, ViewGroup group, ImageView view) {
        this.activity = activity;
        this.group = group;
        this.view = view;
    }

    @Override
    public void run() {
        if (activity.startupAvd != null) {
            activity.startupAvd.stop();
        }

        try {
            activity.askNotificationPermission();
        } catch (Exception ignored) {
        }

        // 如果当前配置中没有广告配置，则使用默认配置
        if (activity.remoteConfigJson == null || !activity.remoteConfigJson.has("adConf")) {
            String gameRemoteConfig = activity.getRemoteConfigFromDefaultXML().get(RemoteConfigKey.getAppRemoteConfigKey());
            if (!TextUtils.isEmpty(gameRemoteConfig)) {
                try {
                    JSONObject jsonConfig = new JSONObject(gameRemoteConfig);
                    activity.addCommonParamsToConfig(jsonConfig);
                } catch (Exception ignored) {
                }
            }
        }
        CocosHelper.runOnGameThread(new PostStartupRunnable(this));
        activity.startNetworkMonitor();
        // Set after the monitor starts; from here on, network, back key, notification and config
        // events are forwarded to the script at once.
        activity.isReady = true;
    }
}
