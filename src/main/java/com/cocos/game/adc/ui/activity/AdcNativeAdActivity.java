package com.cocos.game.adc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.cocos.game.AdsManager;
import com.cocos.game.R;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.platform.NativeLayoutPlatform;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;

/**
 * Full-screen host of a native ad. The ad is handed over through setUniformAd before the activity
 * starts; closing the activity (close button, back key or being finished) reports the close to
 * AdsManager and destroys the ad.
 */
public class AdcNativeAdActivity extends Activity {

    private static final String EXTRA_REQUEST_ID = "request_id";

    /**
     * Taken by the next onCreate and cleared there, so one ad is shown by one activity only.
     */
    private static UniformAd pendingUniformAd;

    private UniformAd uniformAd;
    private String requestId;

    public static void setUniformAd(UniformAd uniformAd) {
        pendingUniformAd = uniformAd;
    }

    /**
     * extendData is not needed here: the close report carries only the request id and the ad.
     */
    public static void startActivity(Activity activity, String requestId, String extendData) {
        // The ad itself does not travel in the intent; setUniformAd must be called before this.
        Intent intent = new Intent(activity, AdcNativeAdActivity.class);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the field is cleared here, a recreated instance, as after a configuration
        // change, finds null and finishes at once.
        uniformAd = pendingUniformAd;
        pendingUniformAd = null;
        requestId = getIntent().getStringExtra(EXTRA_REQUEST_ID);
        setContentView(R.layout.activity_adc_native_ad);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no ad, onDestroy reports no close for this request id.
        if (uniformAd == null) {
            finish();
            return;
        }
        beforeRender(uniformAd);
        // Maps each NativeLayoutPlatform to the layout used for that platform's native ad.
        SparseIntArray layoutIds = new SparseIntArray();
        layoutIds.put(NativeLayoutPlatform.GOOGLE, R.layout.native_ad_layout_vip);
        layoutIds.put(NativeLayoutPlatform.APPLOVIN_MAX, R.layout.layout_applovin_max_native_ad_style5);
        uniformAd.renderNative(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT), layoutIds);
        AdcView adView = uniformAd.getAdView();
        // No view means the ad could not be rendered (for example it expired), so there is nothing
        // to show; the close in onDestroy still ends the request.
        if (adView == null) {
            finish();
            return;
        }
        FrameLayout container = findViewById(R.id.fl_ad_container);
        container.addView(adView);
        onShown(uniformAd, adView);
    }

    /**
     * Hook for subclasses, called once before rendering; it does nothing here.
     */
    protected void beforeRender(UniformAd uniformAd) {
    }

    /**
     * The impression is reported by the expose tracker once the view has been on screen long
     * enough, as for banners.
     */
    protected void onShown(UniformAd uniformAd, AdcView adView) {
        adView.initExposeTracker(uniformAd);
    }

    /**
     * Reported before destroy, while the ad still knows its source.
     */
    protected void onClosed(UniformAd uniformAd) {
        AdsManager.getInstance().onNativeAdClosed(requestId, uniformAd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // uniformAd is null when onCreate found no ad, so each lifecycle forward checks it first.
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
        // The field is cleared afterwards, so the close is reported and the ad destroyed only
        // once.
        if (uniformAd != null) {
            onClosed(uniformAd);
            AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
            uniformAd = null;
        }
    }
}
