/*
 * Wraps one AppLovin MAX interstitial placement. startLoad reuses the MaxInterstitialAd cached in
 * MAXAdLoadHelper under the placement id, or creates and caches one, then attaches listeners and
 * loads it. render shows the ad once it is ready. A per-placement "should load next" flag in
 * MAXAdLoadHelper gates loading: it is set false when a load starts and when the ad is shown, and
 * clear() sets it back to true after the ad is hidden or fails to load or show. Results leave
 * through notifyAdLoaded, notifyAdError and the event listener taken at render time, and revenue
 * goes to GoAdPaidEventManager.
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
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

/**
 * Applovin Max Interstitial ad
 */

public class ApplovinMaxInterstitialAd extends ApplovinMAXAd {
    /**
     * The SDK object, also held in MAXAdLoadHelper under the placement id, so nulling this field
     * leaves the cached copy in place for the next startLoad.
     */
    private MaxInterstitialAd interstitialAd;

    public ApplovinMaxInterstitialAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }


    /**
     * Ends an ad cycle by re-enabling loads for the placement and dropping the ad reference and
     * both listeners; the cached SDK object stays, so the next startLoad reuses it.
     */
    private void clear() {
        String adKey = mAdPlacement.getPlacementId();
        MAXAdLoadHelper.setShouldLoadNext(adKey, true);
        interstitialAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    /**
     * Unlike clear alone, this also evicts the cached SDK object, so the next startLoad constructs
     * a new one.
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
        // Only a failure where nothing was displayed resets state and preloads the space again;
        // with notDisplay false the loaded ad is kept.
        if (notDisplay) {
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(this.mRequest);
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        super.render(activity, spaceId, type);
        mEventListener = getEventListener();
        // isReady is false before a load completes and after the ad has been consumed. Clearing
        // the flag after showAd keeps a new load from starting while the ad is on screen.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
        } else {
            // A not-ready ad is reported as a show failure with notDisplay true, which resets
            // state and triggers a preload.
            MaxErrorImpl maxError = MaxAdapterError.AD_NOT_READY;
            onShowFailed(maxError.getErrorCode(), maxError.getErrorMessage(), true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // The interstitial is built with the Activity, so a null one is rejected with -17 before
        // any state changes.
        if (activity == null) {
            notifyAdError(-17, "requires an Activity context", false);
            return;
        }
        String adKey = mAdPlacement.getPlacementId();
        interstitialAd = (MaxInterstitialAd) MAXAdLoadHelper.getMAXAd(adKey);
        // The request is refused when a cached ad exists and the flag forbids a new load, for
        // example while an earlier load is still pending or the ad is showing.
        if (MAXAdLoadHelper.cantLoadNextAd(adKey) && interstitialAd != null) {
            notifyAdError(-18, "MAX ad is existed", false);
            return;
        }
        try {
            // The flag is cleared before loading, so a second startLoad during this load takes the
            // -18 branch.
            MAXAdLoadHelper.setShouldLoadNext(adKey, false);
            if (interstitialAd == null) {
                interstitialAd = new MaxInterstitialAd(adKey, activity);
                MAXAdLoadHelper.putMAXAd(adKey, interstitialAd);
            }
            // Setting the listeners on every call replaces those from any earlier wrapper that
            // used the same cached object, so callbacks reach this instance.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd ad) {
                    updateMediationSource(ad);
                    trackId = ad.getCreativeId();
                    adRevenue = ad.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxInterstitialAd.this));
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

                // After the ad closes, state is reset and the space is preloaded so the next
                // display has a fresh ad.
                @Override
                public void onAdHidden(@NonNull MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onAdClicked(@NonNull MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                    onShowFailed(error.getCode(), error.toString(), true);
                }
            });
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxInterstitialAd.this, ad);
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            // Any exception from construction, listener setup or loadAd is reported as -16 and
            // resets the flag.
            notifyAdError(-16, e.getMessage(), false);
            clear();
        }
    }
}
