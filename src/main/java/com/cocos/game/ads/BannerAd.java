/*
 * Shows one banner at a time in the main activity's banner container and reports its lifecycle to
 * the game script. triggerBannerAd destroys any running display process and starts a new one. Its
 * callback destroys the previous ad, renders the new one, places the ad's view at the bottom of
 * the container, fires onBannerAdShow and logs one impression per request id. hideBannerAd and
 * onDestroy tear down the process, the ad and the container views; a result that arrives after
 * that is discarded. onPause, onResume and onBackPressed forward host events to the current ad.
 */
package com.cocos.game.ads;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.game.R;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAd {


    /**
     * Request ids that have already logged an impression, so showing the same request again is
     * tracked only once. This class adds entries and never removes them.
     */
    private HashMap<String, Boolean> hasImpressionMap;
    /**
     * Format value that marks a native ad. It is compared with getEVLAdFormat to choose native
     * rendering, padding and background.
     */
    private static final String BANNER_NATIVE = "Native";

    private static BannerAd bannerAd;
    private final JsbBridgeWrapper jsbBridgeWrapper;
    /**
     * Ad currently on screen. It is destroyed before a new ad replaces it and when the banner is
     * torn down.
     */
    private UniformAd uniformAd;
    /**
     * Library process of the latest request. The success callback also checks it to tell whether
     * the request is still wanted.
     */
    private AdDisplayingProcess displayingProcess;

    private BannerAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
        this.hasImpressionMap = new HashMap<>();
    }

    public static synchronized BannerAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (bannerAd == null) {
            bannerAd = new BannerAd(jsbBridgeWrapper);
        }
        return bannerAd;
    }

    /**
     * 隐藏广告（广告跟随页面生命周期，所以隐藏之前的动作需要先销毁广告信息）
     */
    public void hideBannerAd() {
        // Teardown runs first, so the ad, the process and the views are gone before the script
        // hears onBannerAdHide.
        onDestroy();
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onBannerAdHide");
            }
        });
    }

    public void onBannerAdFailed(String requestId) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onBannerAdFailed", requestId);
            }
        });
    }

    /**
     * Order is process, then ad, then container views. Clearing both fields makes a pending
     * onSuccess drop its result. Every step checks for null, so a second call finds nothing left
     * to do.
     */
    public void onDestroy() {
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
        if (uniformAd != null) {
            Magnet.destroyUniformNativeAd(uniformAd);
            uniformAd = null;
        }
        AppActivity appActivity = AppAdUtils.getInstance().getMainActivity();
        if (appActivity != null) {
            FrameLayout bannerContainer = appActivity.getBannerContainer();
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                // Color 0 is fully transparent. It clears the gray strip that non-native banners
                // get.
                bannerContainer.setBackgroundColor(0);
            }
        }
    }

    public void onPause() {
        if (uniformAd != null) {
            uniformAd.onPause();
        }
    }

    public void onResume() {
        if (uniformAd != null) {
            uniformAd.onResume();
        }
    }

    /**
     * 触发广告
     */
    public void triggerBannerAd(String adSpaceId, final String requestId, final String extendData) {
        final AppActivity appActivity = AppAdUtils.getInstance().getMainActivity();
        // The container is prepared up front so it exists when a result arrives and needs it.
        appActivity.initBannerContainer();

        // The previous process is destroyed before the new one replaces it in the field at the end
        // of this method.
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
        }

        // Position and size are fixed for every banner. extendData is passed through to the
        // library and is also parsed later for analytics fields.
        MagnetRequest request = new MagnetRequest.Builder(adSpaceId)
                .bannerPosition(2)
                .bannerSize(BannerSize.BANNER)
                .extendData(extendData)
                .build();
        AdCallback callback = new AdCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {

                // The ad from an earlier request is destroyed before the new one takes its place.
                if (uniformAd != null) {
                    Magnet.destroyUniformNativeAd(uniformAd);
                }

                // A null process means the banner was hidden or destroyed meanwhile, so a late
                // result is dropped and its ad destroyed.
                if (displayingProcess == null) {
                    Magnet.destroyUniformNativeAd(adResponse.getUniformAd());
                    return;
                }

                uniformAd = adResponse.getUniformAd();
                boolean isNativeAd = TextUtils.equals(BANNER_NATIVE, uniformAd.getEVLAdFormat());

                // Native ads are inflated from the compact native layout of their platform, found in
                // the slot map; other formats render themselves.
                if (isNativeAd) {
                    SparseIntArray bannerNativeMap = new SparseIntArray();
                    bannerNativeMap.put(1, R.layout.native_ad_layout_card);
                    bannerNativeMap.put(4, R.layout.layout_applovin_max_native_ad_style1);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    uniformAd.renderNative(appActivity, params, bannerNativeMap);
                } else {
                    uniformAd.render(SDKWrapper.shared().getActivity());
                }
                //b、设置banner原生广告点击回调
                uniformAd.setBannerNativeAdCallback(new BannerNativeAdCallback() {
                    @Override
                    public void onAdClick(HashMap<String, Object> bannerInfo) {
                        // Click properties combine ad_format and name from extendData with the
                        // source fields the library passes in. If extendData is not valid JSON or
                        // lacks a key, the JSONException is swallowed and the click is not
                        // tracked.
                        try {
                            JSONObject props = new JSONObject();
                            JSONObject extendJsonObject = new JSONObject(extendData);
                            props.putOpt("ad_format", extendJsonObject.getString("ad_format"));
                            props.putOpt("ad_position", extendJsonObject.get("name"));
                            props.putOpt("ad_unit_id", adSpaceId);
                            props.putOpt("ad_source", bannerInfo.get("ad_source"));
                            props.putOpt("mediation_source", bannerInfo.get("ad_mediation_source"));
                            // Banner clicks always report is_newuser_first as false.
                            props.putOpt("is_newuser_first", false);
                            AppActivity.sThinkingAnalyticsSDK.track("ad_click", props);
                        } catch (JSONException e) {

                        }
                    }
                });

                // A null view counts as a failure. It sends onBannerAdFailed instead of
                // onBannerAdShow and logs no impression.
                AdcView adView = adResponse.getUniformAd().getAdView();

                if (adView != null) {
                    FrameLayout splashContainer = AppAdUtils.getInstance().getMainActivity().getBannerContainer();
                    // Native banners get no padding and a transparent background. Other formats
                    // get 10 pixels of top padding over a light gray background.
                    if (isNativeAd) {
                        AdCommonUtil.dip2px(AppThread.getMainContext(), 20);
                        splashContainer.setPadding(0, 0, 0, 0);
                        splashContainer.setBackgroundColor(0);
                    } else {
                        splashContainer.setPadding(0, 10, 0, 0);
                        splashContainer.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // The container is cleared before adding, so only the current ad's view stays
                    // in it.
                    splashContainer.removeAllViews();
                    splashContainer.addView(adView, layoutParams);

                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onBannerAdShow", requestId);
                        }
                    });
                    JSONObject props = new JSONObject();
                    // Example: the first show of request r1 tracks ad_impression and stores true
                    // for r1; a second show of r1 finds true and skips tracking. The id is stored
                    // only after the track call succeeds. If parsing extendData throws, r1 stays
                    // unmarked and a later show tries again.
                    if (hasImpressionMap.get(requestId) == null) {
                        try {
                            JSONObject extendJsonObject = new JSONObject(extendData);
                            props.putOpt("ad_format", extendJsonObject.getString("ad_format"));
                            props.putOpt("ad_position", extendJsonObject.getString("name"));
                            props.putOpt("ad_unit_id", adSpaceId);
                            props.putOpt("requestId", requestId);
                            props.putOpt("ad_source", uniformAd.getEVLAdSource());
                            props.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
                            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", props);
                            hasImpressionMap.put(requestId, true);
                        } catch (JSONException e) {

                        }
                    }
                } else {
                    onBannerAdFailed(requestId);
                }
            }

            @Override
            public void onFail() {
                // On a load failure the script gets onBannerAdFailed with the bare request id, not
                // a JSON payload.
                onBannerAdFailed(requestId);
            }
        };
        displayingProcess = Magnet.triggerNativeOrBannerAd(SDKWrapper.shared().getActivity(), request, callback);
    }

    /**
     * @return true:广告拦截返回事件，false:返回事件未处理，不拦截；
     */
    public boolean onBackPressed() {
        // With no current ad, the back press is never claimed, so the caller handles it.
        if (uniformAd != null && uniformAd.onBackPressed()) {
            return true;
        }
        return false;
    }

}
