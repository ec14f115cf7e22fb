/*
 * Loads a bitmap through Glide into an image view inside a notification's RemoteViews, and adds
 * its own fallback when the load fails. When a load of the large-image type fails, the image view
 * is hidden and the title's color and padding are reset. Any other type shows the default drawable
 * instead. In both cases the notification is posted again so the change appears. setImageType and
 * setDefaultResId must be called before the load finishes, because the failure path reads them.
 */
package com.cocos.game.img;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cocos.game.R;
import com.cocos.game.adc.AppThread;
import com.cocos.game.fcm.FCMData;

import com.bumptech.glide.request.target.NotificationTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.util.Preconditions;

public class MyNotificationTarget extends NotificationTarget {
    /**
     * Zero until setDefaultResId is called, so a failed load that is not of the large-image type
     * would then pass 0 to setImageViewResource.
     */
    private int defaultResId;
    /**
     * 通知视图对象
     */
    private final RemoteViews remoteViews;
    /**
     * 通知对象
     */
    private final Notification notification;
    /**
     * 唯一的通知标识符
     */
    private final int notificationId;
    /**
     * 通知布局图片id
     */
    private final int viewId;

    /**
     * Compared against FCMData.ImageType.LARGE_IMAGE. Null or any other value takes the
     * default-drawable branch.
     */
    private String imageType;

    public MyNotificationTarget(Context context, int width, int height, int viewId,
                                RemoteViews remoteViews, Notification notification, int notificationId) {
        // Passes a null notification tag. updateSelf also posts with a null tag, so both address
        // the same notification by its id alone.
        super(context, width, height, viewId, remoteViews, notification, notificationId, null);
        this.viewId = viewId;
        this.remoteViews = remoteViews;
        this.notification = notification;
        this.notificationId = notificationId;
    }

    /**
     * Re-posts the notification under the same id so that RemoteViews edits made in onLoadFailed
     * become visible. A null manager makes checkNotNull throw, and that exception, like any other,
     * is swallowed.
     */
    private void updateSelf() {
        try {
            NotificationManager notificationManager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Preconditions.checkNotNull(notificationManager).notify(null, notificationId, notification);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (FCMData.ImageType.LARGE_IMAGE.equals(imageType)) {
            // Masks the night bits of uiMode. In dark mode the title text is white; otherwise it
            // uses the app's notification_title color.
            boolean isDarkMode = (AppThread.getMainContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
            int color = isDarkMode ? Color.WHITE : ContextCompat.getColor(AppThread.getMainContext(), R.color.notification_title);
            remoteViews.setTextColor(R.id.tv_title, color);
            remoteViews.setViewPadding(R.id.tv_title, 0, 0, 0, 0);
            remoteViews.setViewVisibility(viewId, View.GONE);
        } else {
            remoteViews.setImageViewResource(viewId, defaultResId);
        }
        updateSelf();
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    public void setDefaultResId(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
