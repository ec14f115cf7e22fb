/*
 * Loads a rewarded ad and shows it, forwarding click, show, close and reward events to the event
 * listener fetched at render. startLoad chooses a context by the placement's source. On success it
 * stores the ad. On failure it clears the ad and records the error code, logging a no-fill for the
 * space when the code is 3. render refuses to show without a loaded ad, attaches callbacks and
 * shows. A close or a reload-requesting show failure calls onDestroy, so an ad object is shown at
 * most once.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.util.Util;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * GoRewardAd AdMob RewardedAd
 */
public class GoRewardAd extends GoAd {
    /**
     * Set by a successful load and cleared by a failed load or by onDestroy; render checks it
     * before showing.
     */
    private RewardedAd mRewardedAd;

    @Override
    protected String getMediationSource() {
        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            return mRewardedAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (mRewardedAd != null) {
            // Both listeners are detached before the reference is dropped, so the SDK's ad object
            // no longer calls back into this wrapper.
            mRewardedAd.setFullScreenContentCallback(null);
            mRewardedAd.setOnPaidEventListener(null);
            mRewardedAd = null;
        }
        // The load and event listeners are cleared too, so after destroy even reward or close
        // events are dropped.
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    public void onShowFailed(int code, String message, boolean needReload) {
        super.onShowFailed(code, message, needReload);
        // A reload-requesting failure destroys the ad right after the base class handles the
        // failure, so the next render fails fast until a new load.
        if (needReload) {
            onDestroy();
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        mEventListener = getEventListener();
        // Without a loaded ad, the failure is reported at once and nothing is shown.
        if (mRewardedAd == null) {
            onShowFailed(-1, "Go rewarded ad render failed", true);
            return;
        }
        // Both listeners are attached at show time, so an ad that is loaded but never shown has
        // none.
        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoRewardAd.this, adValue);
            }
        });
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (mEventListener != null) {
                    // onClose must fire before onDestroy, because onDestroy nulls mEventListener.
                    mEventListener.onClose();
                }
                onDestroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The SDK's failure goes through onShowFailed with a reload request, which ends in
                // onDestroy.
                onShowFailed(adError.getCode(), adError.toString(), true);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onShow();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
        try {
            // The reward arrives through the listener given to show, not through the full-screen
            // callback, and is forwarded as onEarnReward.
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (mEventListener != null) {
                        mEventListener.onEarnReward();
                    }
                }
            });
        } catch (Exception e) {
            // An exception from show is handled like an SDK show failure, so the ad is destroyed.
            onShowFailed(-1, "Go rewarded ad render failed", true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        Context context = null;
        AdRequest request = new AdRequest.Builder().build();
        // The same source-based choice as the native loader: main activity, then the given
        // activity, then the main context.
        if ("GM".equals(mAdPlacement.getAdSource())) {
            context = AppAdUtils.getInstance().getMainActivity();
            if (context == null) {
                context = activity != null ? activity : AppThread.getMainContext();
            }
        } else {
            context = AppThread.getMainContext();
        }
        RewardedAd.load(context, mAdPlacement.getPlacementId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A stale ad from an earlier load is dropped, so render cannot show it after this
                // failure.
                mRewardedAd = null;
                // The code is kept in the inherited field before the no-fill check reads it.
                lastErroCode = loadAdError.getCode();
                if (lastErroCode == 3) {
                    // no fill: record it for this space
                    Util.setSecondsPassedAdNoFillin(mRawAdSpace.getSpaceName());
                }
                notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // The ad is stored before success is reported, so a render triggered by the
                // notification finds it.
                mRewardedAd = rewardedAd;
                notifyAdLoaded(AdResponse.success(GoRewardAd.this));
            }
        });
    }

    public GoRewardAd(AdSpace adSpace, AdPlacement AdPlacement, MagnetRequest magnetRequest) {
        super(adSpace, AdPlacement, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }
}
