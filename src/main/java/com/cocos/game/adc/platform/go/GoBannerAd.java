/*
 * Shows a banner through the SDK AdView wrapped in an AdcView. startLoad picks a context and
 * creates the AdView once, sized by getAdSize. It sets the unit id and a listener, then loads with
 * getAdRequest; subclasses override those two methods. A failed load destroys and clears the
 * AdView, so the next startLoad builds a new one. render moves the banner into a freshly inflated
 * AdcView and starts exposure tracking. onDestroy tears down both views and drops the listeners.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class GoBannerAd extends GoAd{

    /**
     * Null before the first startLoad, after a failed load and after onDestroy; getMediationSource
     * and getTrackId return null in those states.
     */
    private AdView bannerAdView;
    public GoBannerAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    protected String getMediationSource() {
        String source = null;
        if(bannerAdView != null && bannerAdView.getResponseInfo() != null){
            source = bannerAdView.getResponseInfo().getMediationAdapterClassName();
        }
        return source;
    }

    @Override
    public String getTrackId() {
        String id = null;
        if(bannerAdView != null && bannerAdView.getResponseInfo() != null){
            id = bannerAdView.getResponseInfo().getResponseId();
        }
        return id;
    }

    @Override
    public void onDestroy() {
        // The SDK view is destroyed and then detached from its parent so that it does not stay in
        // the view hierarchy.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            ViewGroup parent = (ViewGroup) bannerAdView.getParent();
            if (parent != null) {
                parent.removeView(bannerAdView);
            }
            bannerAdView = null;
        }
        if (mAdView != null) {
            mAdView.onDestroy();
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if (parent != null) {
                parent.removeView(mAdView);
            }
            mAdView = null;
        }
        mLoadListener = null;
        mEventListener = null;
        bannerNativeAdCallback = null;
    }
    @Override
    public void onPause() {
        // super pauses the AdcView wrapper; the SDK banner is paused after it.
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }
    @Override
    protected void render(Activity activity, String spaceId, int type) {
        super.render(activity, spaceId, type);
        // A new wrapper is inflated on every render, without a parent, so the caller decides where
        // it is attached.
        mAdView = (AdcView) LayoutInflater.from(activity).inflate(com.cocos.game.R.layout.ad_layout, null);
        mAdView.setAdSource("GO");
        mAdView.setSpaceId(spaceId);
        mAdView.removeAllViews();
        // A view that already has a parent cannot be added elsewhere, so the old parent is emptied
        // first; this removes all of its children, not only the banner.
        if (bannerAdView != null && bannerAdView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) bannerAdView.getParent();
            parent.removeAllViews();
        }
        mAdView.addView(bannerAdView);
        // The event listener is captured at render time, and the click callback in startLoad reads
        // it.
        mEventListener = getEventListener();
        mAdView.initExposeTracker(this);
    }
    @Override
    public void startLoad(@Nullable Activity activity) {
        Context loadContext;
        // "GM" placements prefer the main activity from AppAdUtils, then the given activity, then
        // the main context; all other sources always use the main context.
        if ("GM".equals(mAdPlacement.getAdSource())) {
            loadContext = AppAdUtils.getInstance().getMainActivity();
            if (loadContext == null) {
                loadContext = activity == null ? AppThread.getMainContext() : activity;
            }
        } else {
            loadContext = AppThread.getMainContext();
        }
        // Size is set only when the view is created, so a reused view keeps the size it got on its
        // first load.
        if(bannerAdView == null){
            bannerAdView = new AdView(loadContext);
            AdSize adSize = getAdSize(mRawAdSpace.getSpaceId());
            bannerAdView.setAdSize(adSize);
        }
        bannerAdView.setAdUnitId(mAdPlacement.getPlacementId());
        // A new listener is set on each load, replacing the one from the previous load.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                int code = loadAdError.getCode();
                notifyAdError(code, loadAdError.getMessage(), true);
                // Clearing the field makes the next startLoad build a new AdView, and with it a
                // newly computed size.
                if(bannerAdView != null){
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Listeners are told of success first; the paid-event listener is attached after
                // that and forwards each value with this instance.
                notifyAdLoaded(AdResponse.success(GoBannerAd.this));
                bannerAdView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        GoAdPaidEventManager.onPaidEventImpl(GoBannerAd.this, adValue);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        bannerAdView.loadAd(getAdRequest());
    }

    public AdSize getAdSize(String spaceId) {
        int width = mAdPlacement.getAdWidth();
        int height = mAdPlacement.getAdHeight();
        // For example, 320x50 gives AdSize.BANNER, 0x250 also gives BANNER, and 300x250 gives new
        // AdSize(300, 250).
        if((width == 320 && height == 50) || width <= 0 || height <= 0){
            return AdSize.BANNER;
        } else {
            return new AdSize(width, height);
        }
    }

    /**
     * A plain request with no extras; the collapsible banner overrides this method to add its
     * extras.
     */
    public AdRequest getAdRequest(){
        return new AdRequest.Builder().build();
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }
}
