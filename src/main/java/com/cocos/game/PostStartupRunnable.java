/*
 * Runs once on the game thread after StartupRunnable posts it, and delivers what was held while
 * the activity was not ready: the current config, pending notification payloads of both types and
 * any deeplink, followed by the current VPN state as "yes" or "no". It also asks the activity to
 * remove the start cover image on the UI thread.
 */
package com.cocos.game;

import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.util.VPNCheckUtil;

class PostStartupRunnable implements Runnable {

    final StartupRunnable startupRunnable;

    @Override
    public void run() {
        startupRunnable.activity.jsbBridgeWrapper.dispatchEventToScript("onLoadFirebaseConfig", startupRunnable.activity.remoteConfigJson.toString());
        startupRunnable.activity.removeIvBgCover(startupRunnable.group, startupRunnable.view);
        startupRunnable.activity.notifyFCMInfoToGame(FCMNotification.TYPE_REAL_FCM);
        startupRunnable.activity.notifyFCMInfoToGame(FCMNotification.TYPE_CLIENT_NOTIFICATION);
        // deeplink
        if (startupRunnable.activity.deeplinkJsonObject != null) {
            startupRunnable.activity.jsbBridgeWrapper.dispatchEventToScript("onDeeplinkLaunch", startupRunnable.activity.deeplinkJsonObject.toString());
            // Cleared after sending so a later delivery does not repeat the same deeplink.
            startupRunnable.activity.deeplinkJsonObject = null;
        }
        startupRunnable.activity.jsbBridgeWrapper.dispatchEventToScript("onVpnChanged", VPNCheckUtil.isVPN()?"yes":"no");
    }

    PostStartupRunnable(StartupRunnable startupRunnable) {
        this.startupRunnable = startupRunnable;
    }
}
