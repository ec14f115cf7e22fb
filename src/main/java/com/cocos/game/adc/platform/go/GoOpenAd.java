/*
 * Loads an app open ad, records when it arrived, and shows it full-screen, forwarding lifecycle
 * events to the event listener. startLoad stores the ad and its load time. render checks the ad
 * exists and is under four hours old, then attaches paid-event and full-screen callbacks and calls
 * show. A close, or a show failure that asks for a reload, removes the cached response from
 * AppOpenAdUtils. onDestroy detaches the callback and drops the ad and listeners.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * GoOpenAd AdMob AppOpenAd
 */
public class GoOpenAd extends GoAd {
    /**
     * Set only by a successful load; a later load replaces it.
     */
    private AppOpenAd appOpenAd;
    /**
     * Load time in epoch milliseconds. It stays 0 until a load, which makes the age check fail,
     * and onDestroy does not reset it.
     */
    private long loadTime = 0;

    public GoOpenAd(AdSpace adSpace, AdPlacement AdPlacement, MagnetRequest magnetRequest) {
        super(adSpace, AdPlacement, magnetRequest);
    }

    @Override
    protected String getMediationSource() {
        if (appOpenAd != null && appOpenAd.getResponseInfo() != null) {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        if (appOpenAd != null && appOpenAd.getResponseInfo() != null) {
            return appOpenAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (appOpenAd != null) {
            // The callback is detached first so no later full-screen event reaches this object.
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    public void onShowFailed(int code, String message, boolean needReload) {
        super.onShowFailed(code, message, needReload);
        // Only failures flagged for reload remove the cached response; others leave it for another
        // try.
        if (needReload) {
            AppOpenAdUtils.getInstance().removeAdResponse();
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {
        mEventListener = getEventListener();
        // Showing before a successful load, or four hours or more after it, fails at once and
        // asks for a reload.
        if (!isAdAvailable()) {
            onShowFailed(-1, "Go open ad render failed", true);
            return;
        }
        // Both listeners are attached at show time, so a loaded ad that is never shown has none.
        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoOpenAd.this, adValue);
            }
        });
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // The cached response is removed after the close event goes out, the same step a
                // reload-requesting show failure takes.
                AppOpenAdUtils.getInstance().removeAdResponse();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The whole AdError string is passed as the message, not just its message text.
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
            // An exception from show is treated like an SDK show failure and also asks for a
            // reload.
            appOpenAd.show(activity);
        } catch (Exception e) {
            onShowFailed(-1, "Go open ad render failed", true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        AdRequest request = new AdRequest.Builder().build();
        // Always loads with the app's main context, unlike the native and rewarded loaders.
        AppOpenAd.load(AppThread.getMainContext(), mAdPlacement.getPlacementId(), request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // Stamped before success is reported, so a render started from the loaded
                // notification sees a fresh age.
                loadTime = (new Date()).getTime();
                notifyAdLoaded(AdResponse.success(GoOpenAd.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
            }
        });
    }

    private boolean isAdAvailable() {
        // An ad counts as usable only if one is loaded and it passes the four-hour age check.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Worked case for 4 hours: the limit is 4 × 3,600,000 = 14,400,000 ms. Loaded 3 h 59 min
        // ago gives 14,340,000, which passes; exactly 4 h does not, since the test is strict. A
        // clock moved backward gives a negative difference, which also passes.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public String getEVLAdFormat() {
        return "Appopen";
    }
}
