// Stand-in for Google Mobile Ads: what its full-screen formats share (not a type of the real SDK).
// show() starts AdActivity, which reports the events below.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private OnUserEarnedRewardListener rewardListener;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    protected static <T extends FullScreenAd> void answerLoad(T ad, AdLoadCallback<T> callback) {
        MobileAds.answerLoad(() -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    protected void startShow(Activity activity, OnUserEarnedRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        AdActivity.showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    /**
     * The show, the impression, the fixed paid value and the reward all fire at once when
     * AdActivity is created. The Google SDK grants the reward only after the user has earned it
     * and takes the value from the served ad.
     */
    void reportShown() {
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 10000));
        }
        if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem("Reward", 1));
    }

    void reportDismissed() {
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
