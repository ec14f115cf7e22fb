/*
 * Shows a MAX banner. startLoad creates the MaxAdView with auto-refresh stopped, registers the
 * load, click and revenue listeners, and starts a load; each successful load reports this instance
 * to the load listener. render then wraps the loaded view in an inflated AdcView, turns
 * auto-refresh on and starts exposure tracking. maxAdView is shared by every step, so render needs
 * a prior startLoad, and onDestroy tears both views down and drops the listeners.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.R;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;

public class ApplovinMaxBannerAd extends ApplovinMAXAd {

    private MaxAdView maxAdView;

    public ApplovinMaxBannerAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    protected void render(Activity act, String spaceId, int type) {
        super.render(act, spaceId, type);
        // Marked rendered first, so onAdLoaded callbacks from later refreshes no longer stop
        // auto-refresh.
        setRendered(true);
        mEventListener = getEventListener();
        mAdView = (AdcView) LayoutInflater.from(act).inflate(R.layout.banner_ad_view, null);
        mAdView.setAdSource("AL-MAX");
        mAdView.setSpaceId(spaceId);
        // Adds the view created in startLoad; this assumes startLoad ran and onDestroy has not
        // cleared it.
        mAdView.addView(maxAdView);
        // Refresh starts only here, once the banner is placed in the AdcView.
        maxAdView.startAutoRefresh();
        mAdView.initExposeTracker(this);
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        Context context = activity == null ? AppThread.getMainContext() : activity;
        maxAdView = new MaxAdView(mAdPlacement.getPlacementId(), context);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = AppThread.getMainContext().getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Auto-refresh is stopped before the first load, so the banner is not refreshed while it
        // is loaded but not yet rendered.
        maxAdView.stopAutoRefresh();
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        maxAdView.setBackgroundColor(Color.WHITE);
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                notifyAdError(maxError.getCode(), maxError.getMessage(), true);
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                // Display failures go only to the event listener; the load listener is not told.
                if (mEventListener != null) {
                    mEventListener.onShowFailed(maxError.getCode(), maxError.toString());
                }
            }

            @Override
            public void onAdLoaded(@NonNull MaxAd maxAd) {
                // While not rendered, refresh is kept stopped. Every load, including refreshes
                // after render, notifies the load listener again and updates the mediation source.
                if (maxAdView != null && !isRendered()) {
                    maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                    maxAdView.stopAutoRefresh();
                }
                updateMediationSource(maxAd);
                notifyAdLoaded(AdResponse.success(ApplovinMaxBannerAd.this));
            }
        });
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                // The creative id of the paid ad becomes the value that getTrackId returns.
                trackId = maxAd.getCreativeId();
                updateMediationSource(maxAd);
                GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxBannerAd.this, maxAd);
            }
        });
        maxAdView.loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (maxAdView != null) {
            // Restarts refresh whenever a MAX view exists.
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (maxAdView != null) {
            // The extra parameter is set again before each stop, in the same way as every other
            // stop in this class.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // The MAX view is stopped, destroyed and detached from its parent, and then the AdcView is
        // destroyed and detached. Both fields end up null, so later lifecycle calls skip them.
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
            maxAdView.destroy();
            ViewGroup group = (ViewGroup) maxAdView.getParent();
            if (group != null) {
                group.removeView(maxAdView);
            }
            maxAdView = null;
        }
        if (mAdView != null) {
            mAdView.onDestroy();
            ViewGroup group = (ViewGroup) mAdView.getParent();
            if (group != null) {
                group.removeView(mAdView);
            }
            mAdView = null;
        }
        // The null checks in the click and display-failure handlers drop events that arrive after
        // these are cleared.
        mLoadListener = null;
        mEventListener = null;
        bannerNativeAdCallback = null;
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }
}
