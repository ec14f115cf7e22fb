package com.cocos.game.adc.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;

/**
 * Full-screen host of a native ad shown as an app-open ad. The ad is marked with the app-open
 * parent format, so its show, click and close events reach the open-ad callback through the ad's
 * event listener.
 */
public class AdcOpenNativeAdActivity extends AdcNativeAdActivity {

    /**
     * Takes an Activity rather than a Context because the intent carries no FLAG_ACTIVITY_NEW_TASK
     * and so must start from an existing task.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AdcOpenNativeAdActivity.class));
    }

    @Override
    protected void beforeRender(UniformAd uniformAd) {
        // Set before rendering, so every event of this ad is routed as an app-open event.
        uniformAd.setParentFormat(EVLAdFormat.APP_OPEN);
    }

    @Override
    protected void onShown(UniformAd uniformAd, AdcView adView) {
        // Only the show event is reported here; the view is not touched.
        uniformAd.getEventListener().onShow();
    }

    /**
     * Reported before destroy, since destroying the ad drops its event listener.
     */
    @Override
    protected void onClosed(UniformAd uniformAd) {
        uniformAd.getEventListener().onClose();
    }
}
