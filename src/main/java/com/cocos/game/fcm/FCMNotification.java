/*
 * Shows custom push and client notifications and dismisses them from their close button. A public
 * show call checks the notification permission and lazily gets the shared NotificationManager.
 * initNotificationAndShow then creates the channel if needed and fills a collapsed and an expanded
 * RemoteViews layout from FCMData. It builds the notification, starts loading the cover images and
 * posts it under a supplied or generated id. Each close button sends a broadcast carrying that id.
 * The receiver registered by initNotificationAndShow's companion initNotificationBroadcast cancels
 * it, using the same static manager and action string.
 */
package com.cocos.game.fcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.SplashActivity;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.img.ImageLoaderUtil;
import com.cocos.game.img.ImageRequest;
import com.cocos.game.img.MyNotificationTarget;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.util.AppUtils;
import com.cocos.game.R;

public class FCMNotification {
    public static final String TAG = "FCMNotification";
    public static final int TYPE_REAL_FCM = 1;
    public static final int TYPE_CLIENT_NOTIFICATION = 2;

    /**
     * Serves as both channel id and user-visible channel name; on Android O and later the settings
     * below apply only when the channel is first created.
     */
    private static final String notification_channel = "RR_Lite_Notification";

    private static NotificationManager manager;
    /**
     * Source of generated ids: the pre-increment means the first generated id is 2, then 3, and so
     * on for the life of the process.
     */
    private static int notifyId = 1;

    /**
     * Must match in both the close Intent and the receiver's IntentFilter, or close taps are never
     * delivered.
     */
    private static final String NF_ACTION_CLOSE = "rr_notification_close";

    /**
     * Gets the manager itself, so a cancel works even before anything has been shown in this
     * process.
     */
    public static void cancelNotification(int id) {
        if (null == manager) {
            manager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        manager.cancel(id);
    }

    /**
     * 初始化通知栏内容
     *
     * @param smallRemoteViews 小尺寸的view
     * @param bigRemoteViews   大尺寸的view
     */
    private static void initContentViews(RemoteViews smallRemoteViews, RemoteViews bigRemoteViews,
                                         PendingIntent cancelPendingIntent, FCMData fcmData) {
        // Both layouts get the same close intent, title and body, so the collapsed and expanded
        // forms stay in step.
        smallRemoteViews.setOnClickPendingIntent(R.id.iv_close, cancelPendingIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_close, cancelPendingIntent);

        smallRemoteViews.setTextViewText(R.id.tv_title, fcmData.getTitle());
        bigRemoteViews.setTextViewText(R.id.tv_title, fcmData.getTitle());

        smallRemoteViews.setTextViewText(R.id.tv_content, fcmData.getBody());
        bigRemoteViews.setTextViewText(R.id.tv_content, fcmData.getBody());

        // A null or empty button text hides tv_btn in both layouts; otherwise the text is shown in
        // both.
        if (TextUtils.isEmpty(fcmData.getButton())) {
            smallRemoteViews.setViewVisibility(R.id.tv_btn, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.tv_btn, View.GONE);
        } else {
            smallRemoteViews.setTextViewText(R.id.tv_btn, fcmData.getButton());
            bigRemoteViews.setTextViewText(R.id.tv_btn, fcmData.getButton());
        }
    }

    /**
     * 初始化Notification，并发起通知显示
     */
    private static void initNotificationAndShow(Context context, FCMData fcmData, int fcmType, int uniqueNotificationId) {
        // Android keeps an existing channel's settings as they are, so changes here reach only
        // devices that do not have this channel id yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(notification_channel);
            if (channel == null) {
                channel = new NotificationChannel(notification_channel, notification_channel, NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setShowBadge(true);
                channel.setBypassDnd(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setLightColor(Color.TRANSPARENT);
                channel.setVibrationPattern(new long[]{0});
                manager.createNotificationChannel(channel);
            }
        }

        // Create the small RemoteViews
        RemoteViews smallRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.rr_small_notification);

        RemoteViews bigRemoteViews;
        // Only LARGE_IMAGE gets the rectangle layout; TEXT, empty and any other type fall through
        // to the square layout.
        if (FCMData.ImageType.LARGE_IMAGE.equals(fcmData.getImageType())) {
            bigRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.big_rectangle_notification);
        } else {
            bigRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.big_square_notification);
        }

        // A caller id of -1 means "generate one", so each FCM push gets a new id, while a client
        // notification shown again with the same id replaces the earlier one.
        if (uniqueNotificationId == -1) {
            uniqueNotificationId = ++notifyId;
        }

        //CancelNotify用于一键关闭
        Intent closeIntent = new Intent(NF_ACTION_CLOSE);
        // The receiver reads this extra to cancel exactly this notification.
        closeIntent.putExtra("notify_id", uniqueNotificationId);

        // The notification id is the request code, keeping each notification's close intent
        // distinct; FLAG_UPDATE_CURRENT refreshes the extra when an id is reused.
        PendingIntent cancelPendingIntent = PendingIntentUtil.getBroadcast(context, uniqueNotificationId,
                closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        initContentViews(smallRemoteViews, bigRemoteViews, cancelPendingIntent, fcmData);

        // A tap opens SplashActivity with the data and its type (1 for FCM, 2 for client);
        // NEW_TASK is needed when starting an activity from a non-activity context.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("intent_notification_data", fcmData);
        intent.putExtra("intent_fcm_type", fcmType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any older PendingIntent with the same id, so a replaced
        // notification opens with its new data.
        PendingIntent pendingIntent = PendingIntentUtil.getActivity(context, uniqueNotificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The custom views come from the layouts above, and auto-cancel removes the notification
        // when tapped.
        Notification notification = new NotificationCompat.Builder(context, notification_channel)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(bigRemoteViews)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Image loading starts after build() so each target can be handed the finished
        // notification and its id.
        updateCoverImage(context, smallRemoteViews, notification, fcmData, uniqueNotificationId);
        updateExpandCoverImage(context, bigRemoteViews, notification, fcmData, uniqueNotificationId);

        try{
            // Tracking runs only when notify() returns normally; any exception is swallowed, so
            // nothing is shown or tracked for that call.
            manager.notify(uniqueNotificationId, notification);

            GameTrackUtil.trackFCMNotificationShow(fcmData);
        }catch (Exception e){
            // 捕获 系统抛出异常 防止崩溃
        }
    }

    /**
     * Registered on the application context so the receiver outlives any single activity.
     */
    public static void initNotificationBroadcast(Context context) {
        IntentFilter filter = new IntentFilter(NF_ACTION_CLOSE);
        /** 注册一个广播，用于接收关闭通知消息 */
        BroadcastReceiver bcr = new BroadcastReceiver() {
            private long lastReceiveTime = 0;

            // Drops a broadcast that arrives less than 500 ms after the last accepted one, e.g.
            // accepted at 1000, ignored at 1300, accepted at 1600; only accepted broadcasts move
            // lastReceiveTime.
            private boolean isRepeatedClose() {
                long time = System.currentTimeMillis();
                if (time - lastReceiveTime > 0 && time - lastReceiveTime < 500) {
                    // 连续快速点击Close后，会接收到多次广播 在这里做一个过滤
                    return true;
                }
                lastReceiveTime = time;
                return false;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // The throttle runs before the action check, so every delivered broadcast is
                // measured against the window.
                if (isRepeatedClose()) {
                    return;
                }

                if (!NF_ACTION_CLOSE.equals(intent.getAction())) {
                    return;
                }

                // Cancel notification
                if (manager != null) {
                    try {
                        // This local shadows the static counter; a missing extra gives -1. Nothing
                        // is cancelled while the static manager is still null.
                        int notifyId = intent.getIntExtra("notify_id", -1);
                        manager.cancel(notifyId);
                    } catch (Exception e) {
                    }
                }
            }
        };

        context.getApplicationContext().registerReceiver(bcr, filter);
    }

    /**
     * The FCM entry point always uses type 1 and a freshly generated id.
     */
    public static void showFCMNotification(FCMData fcmData) {
        showFCMNotification(fcmData, TYPE_REAL_FCM, -1);
    }

    private static void updateCoverImage(Context context, RemoteViews remoteViews,
                                         Notification notification, FCMData fcmData, int uniqueNotificationId) {
        // TEXT or an empty type hides the collapsed cover; any other type loads the image into
        // iv_small_cover.
        String imageType = fcmData.getImageType();
        if (FCMData.ImageType.TEXT.equals(imageType) || TextUtils.isEmpty(imageType)) {
            // No image
            remoteViews.setViewVisibility(R.id.iv_small_cover, View.GONE);
        } else {
            int imageSize = AdCommonUtil.dip2px(context, 46f);
            MyNotificationTarget target = new MyNotificationTarget(context, imageSize, imageSize, R.id.iv_small_cover,
                    remoteViews, notification, uniqueNotificationId);

            // The target falls back to this drawable, and the request asks for a square of the
            // same size with corner radius 7.
            target.setDefaultResId(R.drawable.ic_fcm);
            ImageLoaderUtil.loadRoundImage(context, new ImageRequest()
                    .setTarget(target)
                    .setUrl(fcmData.getImage())
                    .setRadius(7)
                    .setOverrideSize(imageSize));
        }
    }

    private static void updateExpandCoverImage(Context context, RemoteViews remoteViews,
                                               Notification notification, FCMData fcmData, int uniqueNotificationId) {
        int imageWidth, imageHeight;
        String imageType = fcmData.getImageType();

        // The square placeholder is used unless the large image path below replaces it.
        int defaultResId = R.drawable.ic_fcm;
        if (FCMData.ImageType.TEXT.equals(imageType) || TextUtils.isEmpty(imageType)) {
            // No cover image
            remoteViews.setViewVisibility(R.id.iv_small_cover, View.GONE);

            if (FCMData.ImageType.LARGE_IMAGE.equals(imageType)) {
                // 如果是大图样式,且没有大图，则将标题和描述的padding设为0
                remoteViews.setViewPadding(R.id.tv_title, 0, 0, 0, 0);
            }
        } else {
            // LARGE_IMAGE uses a 280 wide (Android 12 and later) or 304 wide by 176 high rectangle
            // before dip2px; other types use 46 by 46; both layouts target the iv_small_cover view
            // id.
            if (FCMData.ImageType.LARGE_IMAGE.equals(imageType)) {
                // Rectangle
                defaultResId = R.drawable.ic_default_rectangle_image;
                imageWidth = AdCommonUtil.dip2px(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 280f : 304f);
                imageHeight = AdCommonUtil.dip2px(context, 176f);
            } else {
                // Small image
                imageWidth = imageHeight = AdCommonUtil.dip2px(context, 46f);
            }

            MyNotificationTarget target = new MyNotificationTarget(context, imageWidth, imageHeight, R.id.iv_small_cover,
                    remoteViews, notification, uniqueNotificationId);

            target.setDefaultResId(defaultResId);
            // Only the expanded target is told the image type.
            target.setImageType(imageType);

            ImageLoaderUtil.loadRoundImage(context, new ImageRequest()
                    .setTarget(target)
                    .setUrl(fcmData.getImage())
                    .setRadius(7)
                    .setOverrideWidth(imageWidth)
                    .setOverrideHeight(imageHeight));
        }
    }

    private static void showFCMNotification(FCMData fcmData, int fcmType, int uniqueNotificationId) {
        // On Android 13 and later, a missing POST_NOTIFICATIONS grant ends the call silently:
        // nothing is posted, tracked, or set on the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (ContextCompat.checkSelfPermission(AppThread.getMainContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // initNotificationAndShow uses the manager without a null check, so it must be set here
        // first.
        if (null == manager) {
            manager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        initNotificationAndShow(AppThread.getMainContext(), fcmData, fcmType, uniqueNotificationId);
    }

    /**
     * 显示拉起的Notification通知
     */
    public static void showClientNotification(FCMData fcmData, int uniqueNotificationId) {
        // Client notifications use type 2 and the caller's id; pass -1 to get a generated one.
        showFCMNotification(fcmData, TYPE_CLIENT_NOTIFICATION, uniqueNotificationId);
    }
}
