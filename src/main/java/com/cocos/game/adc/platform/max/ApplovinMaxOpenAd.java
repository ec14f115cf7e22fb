/*
 * Wraps one AppLovin MAX app-open placement through the same cycle as the interstitial wrapper:
 * startLoad reuses or creates a MaxAppOpenAd cached in MAXAdLoadHelper and loads it, and render
 * shows it once it is ready. The placement's "should load next" flag blocks new loads while a load
 * is pending or the ad is showing, and clear() re-enables them. Every end of a display, whether
 * closed or failed without showing, also drops the response held by AppOpenAdUtils before the
 * space is preloaded again.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;

/**
 * Applovin Max OpenAd
 */

public class ApplovinMaxOpenAd extends ApplovinMAXAd {
    /**
     * The SDK object, shared through MAXAdLoadHelper by placement id; clear nulls only this field.
     */
    private MaxAppOpenAd maxAppOpenAd;

    public ApplovinMaxOpenAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Appopen";
    }

    /**
     * Re-enables loading for the placement and drops the ad reference and listeners, but keeps the
     * cached SDK object for reuse.
     */
    private void clear() {
        String adKey = mAdPlacement.getPlacementId();
        MAXAdLoadHelper.setShouldLoadNext(adKey, true);
        maxAppOpenAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    /**
     * Also evicts the cached SDK object, so the next startLoad builds a new one.
     */
    @Override
    public void onDestroy() {
        String adKey = mAdPlacement.getPlacementId();
        MAXAdLoadHelper.removeMAXAd(adKey);
        clear();
    }

    @Override
    public void onShowFailed(int errorCode, String errorMessage, boolean notDisplay) {
        super.onShowFailed(errorCode, errorMessage, notDisplay);
        // Only when nothing was displayed is the stored app-open response discarded, state reset
        // and the space preloaded.
        if (notDisplay) {
            AppOpenAdUtils.getInstance().removeAdResponse();
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(this.mRequest);
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        super.render(activity, spaceId, type);
        mEventListener = getEventListener();
        // showAd runs only on a ready ad, and clearing the flag stops a new load while the ad is
        // on screen.
        if (maxAppOpenAd != null && maxAppOpenAd.isReady()) {
            maxAppOpenAd.showAd();
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
        } else {
            // A not-ready ad is treated as a show failure that was never displayed, which runs the
            // reset and preload above.
            MaxErrorImpl maxError = MaxAdapterError.AD_NOT_READY;
            onShowFailed(maxError.getErrorCode(), maxError.getErrorMessage(), true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // No Activity is needed because the ad is built with the main context, so a null argument
        // is never rejected.
        String adKey = mAdPlacement.getPlacementId();
        maxAppOpenAd = (MaxAppOpenAd) MAXAdLoadHelper.getMAXAd(adKey);
        // A cached ad combined with a disabled flag means a load is pending or the ad is in use,
        // so the request fails with -18.
        if (MAXAdLoadHelper.cantLoadNextAd(adKey) && maxAppOpenAd != null) {
            notifyAdError(-18, "MAX ad is existed", false);
            return;
        }
        try {
            // The flag is cleared before loadAd, so overlapping startLoad calls are refused until
            // this load ends.
            MAXAdLoadHelper.setShouldLoadNext(adKey, false);
            if (maxAppOpenAd == null) {
                maxAppOpenAd = new MaxAppOpenAd(adKey, AppThread.getMainContext());
                MAXAdLoadHelper.putMAXAd(adKey, maxAppOpenAd);
            }
            // Replaces any listeners left on the cached object, so callbacks reach this instance.
            maxAppOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd ad) {
                    trackId = ad.getCreativeId();
                    updateMediationSource(ad);
                    adRevenue = ad.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxOpenAd.this));
                    MAXAdLoadHelper.setShouldLoadNext(adKey, false);
                }

                @Override
                public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                    notifyAdError(error.getCode(), error.getMessage(), true);
                    clear();
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd ad) {
                    if (mEventListener != null)
                        mEventListener.onShow();
                }

                @Override
                public void onAdHidden(@NonNull MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                    // The stored response is discarded before the reset and preload, so the
                    // consumed ad is not offered again.
                    AppOpenAdUtils.getInstance().removeAdResponse();
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onAdClicked(@NonNull MaxAd ad) {
                    if (mEventListener != null)
                        mEventListener.onClick();
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                    onShowFailed(error.getCode(), error.toString(), true);
                }
            });
            maxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxOpenAd.this, ad);
                }
            });
            maxAppOpenAd.loadAd();
        } catch (Exception e) {
            // Exceptions during construction or loading are reported as -16, and the flag is reset
            // so a later startLoad can retry.
            notifyAdError(-16, e.getMessage(), false);
            clear();
        }
    }
}
