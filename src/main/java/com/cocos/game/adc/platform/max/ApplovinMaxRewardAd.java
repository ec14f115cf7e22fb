/*
 * Wraps an AppLovin MAX rewarded ad for one placement: startLoad loads it, render shows it, and
 * the MAX listener events are passed on to the event listener that the base class supplies. The
 * MaxRewardedAd instance is shared per placement through MAXAdLoadHelper. That helper's
 * per-placement flag is set false while an ad is loading, loaded or showing, which makes later
 * startLoad calls for the placement fail with -18. On load failure, hide or a reported show
 * failure, clear sets the flag back to true and drops the listeners. After a hide or a show
 * failure, a new preload is also requested for the same request.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

public class ApplovinMaxRewardAd extends ApplovinMAXAd {

    private MaxRewardedAd rewardedAd;

    /**
     * Allows loading again for this placement and drops this wrapper's references. The shared
     * instance stays in MAXAdLoadHelper's map unless onDestroy removed it first, so the next
     * startLoad reuses it.
     */
    private void clear(){
        MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(),true);
        rewardedAd = null;
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void onDestroy() {
        MAXAdLoadHelper.removeMAXAd(mAdPlacement.getPlacementId());
        clear();
    }

    @Override
    public void onShowFailed(int errorCode, String errorMsg, boolean sendCallback) {
        super.onShowFailed(errorCode, errorMsg, sendCallback);
        // When sendCallback is false, the ad reference and the block on new loads are both kept.
        if(sendCallback){
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        super.render(activity, spaceId, type);
        // The event listener is captured at show time, so show, click, reward and close events go
        // to the listener current for this display.
        mEventListener = getEventListener();
        if(rewardedAd != null && rewardedAd.isReady()){
            rewardedAd.showAd();
            // Keeps loading blocked while the ad is on screen, so a preload started during display
            // fails with -18 instead of loading over it.
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(),false);
        }else {
            // A missing or unready ad is reported as a show failure with sendCallback true, which
            // clears state and starts a new preload.
            MaxErrorImpl adNotReady = MaxAdapterError.AD_NOT_READY;
            onShowFailed(adNotReady.getErrorCode(),adNotReady.getErrorMessage(),true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity){
        // Fails with -17 without touching the shared instance or the flag.
        if(activity == null){
            notifyAdError(-17,"requires an Activity context",false);
            return;
        }

        String placementId = mAdPlacement.getPlacementId();
        rewardedAd = (MaxRewardedAd) MAXAdLoadHelper.getMAXAd(placementId);
        // Loading is refused only when the flag was explicitly set false and an instance exists. A
        // placement never seen, or one whose flag is true, proceeds.
        if(MAXAdLoadHelper.cantLoadNextAd(placementId) && rewardedAd != null){
            notifyAdError(-18,"MAX ad is existed",false);
            return;
        }

        try {
            // Blocks other loads for this placement before loadAd runs, so a second startLoad made
            // while this one is in flight is rejected.
            MAXAdLoadHelper.setShouldLoadNext(placementId,false);
            if(rewardedAd == null){
                rewardedAd = MaxRewardedAd.getInstance(placementId, activity);
                MAXAdLoadHelper.putMAXAd(placementId,rewardedAd);
            }
            // The listeners are set on every load so that events from the shared instance reach
            // the wrapper that requested this load.
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd maxAd) {
                    // The creative id and revenue are stored before notifyAdLoaded, so listeners
                    // reacting to the load can already read them.
                    updateMediationSource(maxAd);
                    trackId = maxAd.getCreativeId();
                    adRevenue = maxAd.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxRewardAd.this));
                    // The flag stays false after load, so the ready ad blocks further loads until
                    // it is shown and hidden or cleared.
                    MAXAdLoadHelper.setShouldLoadNext(placementId,false);
                }

                @Override
                public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                    notifyAdError(maxError.getCode(),maxError.getMessage(),true);
                    // Clearing after a failed load re-allows loading, so the next preload or retry
                    // can create a new request.
                    clear();
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd maxAd) {
                    if(mEventListener != null) mEventListener.onShow();
                }

                @Override
                public void onAdHidden(@NonNull MaxAd maxAd) {
                    if(mEventListener != null) mEventListener.onClose();
                    // The close is reported first, then the state is reset, then the next ad for
                    // the same request is preloaded.
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onAdClicked(@NonNull MaxAd maxAd) {
                    if(mEventListener != null) mEventListener.onClick();
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                    // The full error text from toString is passed as the message, not just
                    // getMessage.
                    onShowFailed(maxError.getCode(),maxError.toString(),true);
                }

                @Override
                public void onRewardedVideoStarted(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onRewardedVideoCompleted(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
                    if(mEventListener != null) mEventListener.onEarnReward();
                }
            });
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxRewardAd.this, maxAd);
                }
            });
            rewardedAd.loadAd();
        }catch (Exception e){
            notifyAdError(-16,e.getMessage(),false);
            clear();
        }
    }

    public ApplovinMaxRewardAd(AdSpace space, AdPlacement placement, MagnetRequest request) {
        super(space, placement, request);
    }
}
