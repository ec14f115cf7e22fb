/*
 * Keeps one process-wide initialization flag for ad units that load through the Google Mobile Ads
 * SDK, and gates every load on it. initSDK starts that SDK once and sets consent and privacy flags
 * on other SDKs from its completion callback. It then marks the flag and asks AdPreLoadUtils to
 * preload spaces for source "GO". load() records the start time and hands off to a subclass's
 * startLoad only after initSDK has run. For "GM" placements, subclasses supply the adapter class
 * name that getEVLAdMediationSource maps to a display label.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Map;

public abstract class GoAd extends UniformAd {
    /**
     * Volatile so that a write made by initSDK on one thread is seen by load() on another.
     */
    protected static volatile boolean isInit = false;

    public static boolean isInit() {
        return isInit;
    }

    public static void initSDK(Context context){
        // Later calls return here, so the SDK setup and the preload request happen only on the
        // first call.
        if (isInit) {
            return;
        }
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, 1);
        // Passes the application context rather than the given context to the SDK initializer.
        MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // The status map is keyed by adapter class name; if there is no entry for this
                // key, state stays null and the message reads "null".
                AdapterStatus status = statusMap.get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = null;
                if(status != null){
                    state = status.getInitializationState();
                }

                String message = "Initialization complete with GoStatus " + state
                        + ", MAX mediation provider is " + AppLovinSdk.getInstance(context).getMediationProvider();

                InneractiveAdManager.setGdprConsent(true);
                InneractiveAdManager.setGdprConsentString("myGdprConsentString");
                InneractiveAdManager.setUSPrivacyString("myUSPrivacyString");

               MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(false);
            }
        });
        // Set as soon as initialization is requested, not inside the callback, so load() may
        // proceed before the completion callback has run.
        isInit = true;

        // Runs only on the first call, after the flag is set, so preloads triggered here pass the
        // check in load().
        AdPreLoadUtils.preloadSpaceWhenSDKInitialized("GO");
    }

    public GoAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }
    @Override
    public void load(Activity activity) {
        // The start time is taken before the init check, so a load rejected for missing init still
        // has a start time.
        mAdStartLoadTime = SystemClock.elapsedRealtime();
        if (!isInit) {
            // Reports the failure to the load listeners and returns without calling startLoad.
            notifyAdError(-15, "SDK init not complete", false);
            return;
        }
        startLoad(activity);
    }

    @Override
    public void onPause() {
        AdcView adcView = this.mAdView;
        if (adcView != null) {
            adcView.onPause();
        }
    }

    @Override
    public void onResume() {
        AdcView adcView = this.mAdView;
        if (adcView != null) {
            adcView.onResume();
        }
    }
    @Override
    public String getNativeAdTitle(){
        return null;
    }

    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    /**
     * Detects the SDK's own full-screen activity by its type alone.
     */
    public static boolean isTopGoAd(Activity activity) {
        return activity instanceof AdActivity;
    }

    /**
     * Walks exactly three levels: the FrameLayout children of the ad view, their RelativeLayout
     * children, and every child of those, which gets ALIGN_PARENT_END. Nothing changes when the
     * layout is left-to-right.
     */
    protected void updateViewIfRTL(Activity activity, NativeAdView adView) {
        boolean isRTL = AdCommonUtil.isRtlDirection(activity);
        if (!isRTL) {
            return;
        }
        int childCount = adView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = adView.getChildAt(i);
            if (child instanceof FrameLayout) {
                int innerChildCount = ((FrameLayout) child).getChildCount();
                for (int k = 0; k < innerChildCount; k++) {
                    View innerChild = ((FrameLayout) child).getChildAt(k);
                    if (innerChild instanceof RelativeLayout) {
                        int relativeChildCount = ((RelativeLayout) innerChild).getChildCount();
                        for (int j = 0; j < relativeChildCount; j++) {
                            View m = ((RelativeLayout) innerChild).getChildAt(j);
                            // Children of a RelativeLayout carry RelativeLayout.LayoutParams,
                            // which this cast relies on.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                            m.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getEVLAdSource() {
        // Placements whose source is "GM" are reported as mediated; every other source is plain
        // "Admob".
        if ("GM".equals(mAdPlacement.getAdSource())) {
            return "Admob Mediation";
        }
        return "Admob";
    }

    @Override
    public String getEVLAdMediationSource() {
        // Only "GM" placements get a mediation label; other sources return null. Checks run in
        // order and the first match wins. For example, a class name containing ".vungle" gives
        // "Vungle", but any name containing "admob" returns "Admob" first. A name that matches
        // none of the checks also falls back to "Admob".
        if ("GM".equals(mAdPlacement.getAdSource())) {
            String mediationSource = getMediationSource();
            if (TextUtils.isEmpty(mediationSource)) return null;
            if (mediationSource.contains("admob")) return "Admob";
            if (mediationSource.contains(".vungle")) return "Vungle";
            if (mediationSource.contains(".adcolony")) return "Adcolony";
            if (mediationSource.contains(".facebook")) return "FAN";
            if (mediationSource.contains(".unity")) return "Unity";
            if (mediationSource.contains(".mintegral")) return "Mintegral";
            if (mediationSource.contains(".applovin")) return "Applovin";
            if (mediationSource.contains(".chartboost")) return "Chartboost";
            if (mediationSource.contains(".ironsource")) return "IronSource";
            if (mediationSource.contains("smaato")) return "Smaato";
            if (mediationSource.contains("verve")) return "Verve Group";
            if (mediationSource.contains("pangle")) return "Pangle";
            if (mediationSource.contains("fyber")) return "DT Exchange";
            return "Admob";
        }
        return null;
    }

    /**
     * Implementations return the mediation adapter class name of the loaded response, or null when
     * nothing is loaded.
     */
    protected abstract String getMediationSource();
}
