/*
 * Adds the MAX layer on top of ApplovinAd. It picks the activity each load runs against, and it
 * keeps a display label for the network that served the ad. getEVLAdMediationSource reports that
 * label, and the fixed source "AL-MAX" is reported alongside it.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.service.SDKWrapper;

public abstract class ApplovinMAXAd extends ApplovinAd {

    /**
     * Null until updateMediationSource sees an ad with a non-empty network name; each later match
     * overwrites it.
     */
    protected String mediationSource;

    /**
     * Lower-cases the network name and tests substrings in a fixed order, storing the label of the
     * first hit; for example, a name containing both admob and manager becomes Admob. Unmatched
     * names are stored in their original case. A null ad or an empty name keeps the previous
     * value.
     */
    protected void updateMediationSource(MaxAd ad) {
        if (ad == null) {
            return;
        }
        String networkName = ad.getNetworkName();
        if (TextUtils.isEmpty(networkName)) {
            return;
        }
        networkName = networkName.toLowerCase();
        if (networkName.contains("admob")) {
            mediationSource = "Admob";
        } else if (networkName.contains("facebook")) {
            mediationSource = "FAN";
        } else if (networkName.contains("unity")) {
            mediationSource = "Unity";
        } else if (networkName.contains("applovin")) {
            mediationSource = "Applovin";
        } else if (networkName.contains("mintegral")) {
            mediationSource = "Mintegral";
        } else if (networkName.contains("chartboost")) {
            mediationSource = "Chartboost";
        } else if (networkName.contains("ironsource")) {
            mediationSource = "IronSource";
        } else if (networkName.contains("smaato")) {
            mediationSource = "Smaato";
        } else if (networkName.contains("verve")) {
            mediationSource = "Verve Group";
        } else if (networkName.contains("liftoff")) {
            mediationSource = "Vungle";
        } else if (networkName.contains("adcolony")) {
            mediationSource = "Adcolony";
        } else if (networkName.contains("pangle")) {
            mediationSource = "Pangle";
        } else if (networkName.contains("exchange")) {
            mediationSource = "DT Exchange";
        } else if (networkName.contains("manager")) {
            mediationSource = "Ad Manager";
        } else {
            mediationSource = ad.getNetworkName();
        }
    }

    public ApplovinMAXAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    public void load(Activity activity) {
        Activity topActivity = AppAdUtils.getInstance().getMainActivity();
        // Prefers the main activity, then the caller's activity, then the SDKWrapper activity.
        activity = topActivity == null ? activity == null ? SDKWrapper.shared().getActivity() : activity : topActivity;
        super.load(activity);
    }

    @Override
    public String getEVLAdMediationSource() {
        return mediationSource;
    }

    @Override
    public String getEVLAdSource() {
        return "AL-MAX";
    }
}
