/*
 * Shows a full-screen interstitial through the SDK InterstitialAd. startLoad picks a context by
 * the same rule as the banner and loads with a plain request. On success it keeps the ad and
 * notifies listeners; on failure it clears the ad, records the error code, marks no-fill on code 3
 * and reports the error. render needs a loaded ad: it attaches the paid and full-screen callbacks,
 * then shows the ad. Dismissal and show failure both end in onDestroy, which drops the ad, so
 * another load must succeed before the next render can show anything.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GoInterstitialAd extends GoAd {
    /**
     * Set only by a successful load; cleared by a failed load and by onDestroy.
     */
    private InterstitialAd mInterstitialAd;
    public GoInterstitialAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    protected String getMediationSource() {
        String source = null;
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            source = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return source;
    }

    @Override
    public String getTrackId() {
        String id = null;
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            id = mInterstitialAd.getResponseInfo().getResponseId();
        }
        return id;
    }

    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            // Callbacks are detached before the reference is dropped, so later SDK events no
            // longer reach this instance.
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd.setOnPaidEventListener(null);
            mInterstitialAd = null;
        }
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    public void onShowFailed(int nErrorCode, String szDesc, boolean destroy) {
        super.onShowFailed(nErrorCode, szDesc, destroy);
        // Teardown happens only when the caller asks for it; every failure path in this class
        // passes true.
        if (destroy) {
            onDestroy();
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        // Rendering without a loaded ad reports a show failure and tears down at once.
        if (mInterstitialAd == null) {
            onShowFailed(-1, "Go interstitial ad render failed", true);
            return;
        }
        // Captured before showing, because the full-screen callbacks below read this field.
        mEventListener = getEventListener();
        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoInterstitialAd.this, adValue);
            }
        });
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // Listeners hear the close first; the ad is then destroyed, so the same object
                // cannot be shown again.
                onDestroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                int code = adError.getCode();

                // Goes through onShowFailed with destroy set to true, which ends in onDestroy.
                onShowFailed(code, adError.toString(), true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onShow();
                }
            }
        });
        // An exception thrown by show() is turned into the same show failure and teardown.
        try {
            mInterstitialAd.show(activity);
        } catch (Exception e) {
            onShowFailed(-1, "Go interstitial ad render failed", true);
        }
    }


    @Override
    public void startLoad(@Nullable Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Context loadContext;
        if ("GM".equals(mAdPlacement.getAdSource())) {
            // "GM" placements prefer the main activity, then the given activity, then the main
            // context; all other sources always load with the main context.
            loadContext = AppAdUtils.getInstance().getMainActivity();
            if (loadContext == null) {
                loadContext = activity == null ? AppThread.getMainContext() : activity;
            }
        } else {
            loadContext = AppThread.getMainContext();
        }
        InterstitialAd.load(loadContext,
                mAdPlacement.getPlacementId(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        notifyAdLoaded(AdResponse.success(GoInterstitialAd.this));
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                        // The code is kept in the inherited field lastErroCode before the
                        // listeners are told.
                        lastErroCode = loadAdError.getCode();
                        // Error code 3 means no fill
                        if (lastErroCode == 3)
                            Util.setSecondsPassedAdNoFillin(mRawAdSpace.getSpaceName());
                        // Listeners are notified only after the no-fill time has been recorded.
                        notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });

    }
    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

}
