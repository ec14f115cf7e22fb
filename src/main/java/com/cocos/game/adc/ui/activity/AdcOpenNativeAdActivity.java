package com.cocos.game.adc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.cocos.game.R;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.platform.NativeLayoutPlatform;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;

/**
 * Full-screen host of a native ad shown as an app-open ad. The ad is marked with the app-open
 * parent format, so its show, click and close events reach the open-ad callback through the ad's
 * event listener.
 */
public class AdcOpenNativeAdActivity extends Activity {

    /**
     * Taken by the next onCreate and cleared there, so one ad is shown by one activity only.
     */
    private static UniformAd pendingUniformAd;

    private UniformAd uniformAd;

    public static void setUniformAd(UniformAd uniformAd) {
        pendingUniformAd = uniformAd;
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AdcOpenNativeAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uniformAd = pendingUniformAd;
        pendingUniformAd = null;
        setContentView(R.layout.activity_adc_native_ad);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (uniformAd == null) {
            finish();
            return;
        }
        // Set before rendering, so every event of this ad is routed as an app-open event.
        uniformAd.setParentFormat(EVLAdFormat.APP_OPEN);
        SparseIntArray layoutIds = new SparseIntArray();
        layoutIds.put(NativeLayoutPlatform.GOOGLE, R.layout.native_ad_layout_vip);
        layoutIds.put(NativeLayoutPlatform.APPLOVIN_MAX, R.layout.layout_applovin_max_native_ad_style5);
        uniformAd.renderNative(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT), layoutIds);
        AdcView adView = uniformAd.getAdView();
        // No view means the ad could not be rendered (for example it expired); the close in
        // onDestroy still ends the open-ad request.
        if (adView == null) {
            finish();
            return;
        }
        FrameLayout container = findViewById(R.id.fl_ad_container);
        container.addView(adView);
        uniformAd.getEventListener().onShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uniformAd != null) {
            uniformAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uniformAd != null) {
            uniformAd.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad may consume the back key; otherwise it closes the activity.
        if (uniformAd != null && uniformAd.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uniformAd != null) {
            // Reported before destroy, since destroying the ad drops its event listener.
            uniformAd.getEventListener().onClose();
            AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
            uniformAd = null;
        }
    }
}
