/*
 * Handles Firebase Cloud Messaging callbacks. Incoming data payloads are wrapped in FCMData and
 * dropped if malformed, meant for another version, or silent; the rest are reported to analytics
 * and then shown as a notification. Refreshed tokens are passed to the token helper, to Adjust and
 * to the analytics user profile.
 */
package com.cocos.game;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.cocos.game.fcm.FCMData;
import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.util.FcmUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class RyhthmRushFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "RyhthmRushFirebaseMessagingService";


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> valueMap = message.getData();
        // Messages whose data map is empty, such as notification-only ones, are ignored.
        if (valueMap == null || valueMap.isEmpty()) return;

        FCMData fcmData = new FCMData(valueMap);
        //过滤【错误数据】
        if (isWrongFCMData(fcmData)) return;
        //过滤【区分版本】
        if (!fcmData.isSupportVersion()) return;
        //过滤【静默消息推送】
        if (fcmData.isSilentFCMMessage()) return;

        //用户兴趣上报
        GameTrackUtil.trackFCMReceived(fcmData);

        //通知栏信息
        FCMNotification.showFCMNotification(fcmData);
    }
    @Override
    public void onNewToken(@NonNull String token) {
        // 当token更新时调用的方法
        try {
            // 提交服务器 并且注册TA 与Adjust
            FcmUtil.processTokenRequest(token);
            // All three token registrations share one try block, so an exception in an earlier
            // step skips the later ones and is swallowed.
            Adjust.setPushToken(token, this);

            JSONObject fcmToken = new JSONObject();
            fcmToken.putOpt("fcmToken", token);
            AppActivity.sThinkingAnalyticsSDK.user_set(fcmToken);
        } catch (Exception e) {
        }
    }

    /**
     * Data counts as wrong when its activity type or its title is null or empty.
     */
    private boolean isWrongFCMData(FCMData fcmData) {
        if (TextUtils.isEmpty(fcmData.getActivityType()) || TextUtils.isEmpty(fcmData.getTitle())) {
            return true;
        }
        return false;
    }
}
