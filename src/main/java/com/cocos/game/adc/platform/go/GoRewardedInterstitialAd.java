/*
 * Wraps a Google Mobile Ads rewarded interstitial as a GoAd. startLoad requests the ad, stores it
 * and registers its full-screen callbacks, then reports the outcome through notifyAdLoaded or
 * notifyAdError. render runs later: it attaches the paid-event listener and shows the stored ad,
 * forwarding reward, show, click and close events to the event listener fetched at render time.
 * The stored ad is the state shared by load, render and the tracking getters. Dismissal, a
 * notified show failure or onDestroy clears it, so a new load is needed before the next render.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppAdUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class GoRewardedInterstitialAd extends GoAd {

    /**
     * Set only by a successful load callback. It is null before loading, after a load or show
     * failure, and after dismissal or onDestroy.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Drops the ad and both listeners, so callbacks that arrive afterwards find a null listener
     * and do nothing; nothing here calls into the ad SDK.
     */
    @Override
    public void onDestroy() {
        rewardedInterstitialAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    /**
     * After the base class gets the failure, a notified failure also releases the ad and listeners
     * through onDestroy, so the failed ad cannot be shown again.
     */
    @Override
    public void onShowFailed(int errCode, String errMsg, boolean isNotifyError) {
        super.onShowFailed(errCode, errMsg, isNotifyError);
        if (isNotifyError) {
            onDestroy();
        }
    }

    public GoRewardedInterstitialAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    protected void render(Activity act, String spaceId, int type) {
        super.render(act, spaceId, type);
        // Fetched here rather than at load so that the reward and full-screen callbacks report to
        // the listener that is current when the ad is shown.
        mEventListener = getEventListener();
        // Calling render before a successful load, or after the ad was cleared, reports a notified
        // show failure and releases the instance.
        if (rewardedInterstitialAd == null) {
            onShowFailed(-1, "Go RewardedInterstitial ad render failed", true);
            return;
        }
        // Registered before show so that paid events raised during display are forwarded together
        // with this instance.
        rewardedInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoRewardedInterstitialAd.this, adValue);
            }
        });

        // An exception from show becomes the same notified failure as a missing ad, which also
        // clears the instance.
        try {
            rewardedInterstitialAd.show(act, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // User earned the reward.
                    if (mEventListener != null) {
                        mEventListener.onEarnReward();
                    }
                }
            });
        } catch (Exception e) {
            onShowFailed(-1, "Go RewardedInterstitial ad render failed", true);
        }
    }

    @Override
    protected void startLoad(Activity act) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Context context;
        // For the "GM" source the context prefers the main activity, then the caller's activity,
        // then the main context; for example, with no main activity and act null it falls back to
        // AppThread.getMainContext(). Any other source always loads with the main context.
        if ("GM".equals(mAdPlacement.getAdSource())) {
            Activity topActivity = AppAdUtils.getInstance().getMainActivity();
            context = topActivity == null ? act == null ? AppThread.getMainContext() : act : topActivity;
        } else {
            context = AppThread.getMainContext();
        }
        RewardedInterstitialAd.load(context, mAdPlacement.getPlacementId(),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears any earlier ad so that render and the getters cannot use a stale
                        // one after a failed reload.
                        rewardedInterstitialAd = null;
                        notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        super.onAdLoaded(ad);
                        rewardedInterstitialAd = ad;
                        // The callbacks are attached before success is reported, so they are
                        // already in place whenever the caller renders.
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                    mEventListener.onClose();
                                }
                                // Closing ends this instance's use: the ad and listeners are
                                // dropped only after onClose has been sent.
                                onDestroy();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Nulled first; the notified show failure then also clears the
                                // listeners through onDestroy.
                                rewardedInterstitialAd = null;
                                onShowFailed(adError.getCode(), adError.getMessage(), true);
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
                        notifyAdLoaded(AdResponse.success(GoRewardedInterstitialAd.this));
                    }
                });
    }

    @Override
    public String getTrackId() {
        // Returns the response id of the loaded ad, or null when no ad is held, for example before
        // loading or after dismissal.
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getResponseId() : null;
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded Interstitial";
    }

    @Override
    public String getMediationSource() {
        // Returns the mediation adapter class name of the held ad, or null when none is held.
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
    }
}
