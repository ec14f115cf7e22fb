/*
 * Loads an AppLovin MAX native ad through a MaxNativeAdLoader created in startLoad and keeps the
 * returned MaxAd. renderNative later binds that ad to a caller-chosen layout in a MaxNativeAdView
 * and wraps it in an inflated AdcView. Unlike the full-screen formats, it uses no MAXAdLoadHelper
 * cache: the loader, the ad and the views live in this instance's fields until onDestroy. The icon
 * and title getters read from the loaded ad or the rendered view. renderNative and isNotExpired
 * dereference nativeAd, so they need a successful load first.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.cocos.game.R;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AppAdUtils;

/**
 * Applovin Max Native ad
 */

public class ApplovinMaxNativeAd extends ApplovinMAXAd {

    /**
     * The most recently loaded ad; each new load destroys the previous one through the loader
     * before replacing it.
     */
    private MaxAd nativeAd;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * Built in renderNative; the icon and title getters fall back to it.
     */
    private MaxNativeAdView maxNativeAdView;

    public ApplovinMaxNativeAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    /**
     * Returns the SDK-supplied icon drawable first, then the drawable in the rendered icon view,
     * and null if neither exists.
     */
    @Override
    public Drawable getNativeAdIcon() {
        MaxNativeAd.MaxNativeAdImage image = null;
        if (nativeAd != null && nativeAd.getNativeAd() != null)
            image = nativeAd.getNativeAd().getIcon();
        if (image != null && image.getDrawable() != null)
            return image.getDrawable();
        ImageView imageView = null;
        if (maxNativeAdView != null) {
            imageView = maxNativeAdView.getIconImageView();
        }
        return imageView != null ? imageView.getDrawable() : null;
    }

    /**
     * The title is read only from the rendered view, so it is null before renderNative or when the
     * layout has no title view.
     */
    @Override
    public String getNativeAdTitle() {
        TextView textView = null;
        if (maxNativeAdView != null)
            textView = maxNativeAdView.getTitleTextView();
        return textView != null ? textView.getText().toString() : null;
    }

    /**
     * The ad is destroyed before the loader because releasing it goes through the loader; the
     * wrapper view is then torn down and both listeners dropped.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null && nativeAdLoader != null)
            nativeAdLoader.destroy(nativeAd);
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        if (mAdView != null) {
            mAdView.onDestroy();
            mAdView.removeAllViews();
            mAdView = null;
        }
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    protected void renderNative(Activity activity, String spaceId, int layoutId, ViewGroup.LayoutParams params) {
        super.renderNative(activity, spaceId, layoutId, params);
        mEventListener = getEventListener();
        // An expired ad is reported as a show failure and everything is destroyed before any view
        // is inflated.
        if (nativeAd.getNativeAd() != null && nativeAd.getNativeAd().isExpired()) {
            onShowFailed(-1, "Applovin native ad is expired", true);
            onDestroy();
            return;
        }
        // The AdcView is the outer container; the MaxNativeAdView is added into it as the last
        // step.
        mAdView = (AdcView) LayoutInflater.from(activity)
                .inflate(R.layout.layout_applovin_max_native_ad, null);
        mAdView.setAdSource("AL-MAX");
        mAdView.setSpaceId(spaceId);
        // The binder maps these ids in layoutId to the SDK's asset slots, so any layout passed in
        // must use these ids for the assets it shows.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.custom_ad_title)
                .setBodyTextViewId(R.id.custom_ad_describe)
                .setIconImageViewId(R.id.custom_ad_icon)
                .setMediaContentViewGroupId(R.id.custom_ad_video)
                .setOptionsContentViewGroupId((R.id.custom_ad_privacy))
                .setCallToActionButtonId(R.id.custom_ad_call_to_action).build();
        maxNativeAdView = new MaxNativeAdView(binder, AppThread.getMainContext());
        // Fills the bound views with the loaded ad's assets; the corner rounding and click
        // overrides below act on the filled views.
        nativeAdLoader.render(maxNativeAdView, nativeAd);

        //适配应用配置的Applovin某些原生样式后点击屏蔽不可响应点击区域
        if (layoutId == R.layout.layout_applovin_max_native_ad_style1
                || layoutId == R.layout.layout_applovin_max_native_ad_style5) {
            // For these two styles the icon gets 4dp corners, and the empty listeners make the
            // title and body consume taps themselves, so taps there do nothing.
            int radius = AdCommonUtil.dip2px(AppThread.getMainContext(), 4);
            AdCommonUtil.setViewRoundCorner(maxNativeAdView.getIconImageView(), radius);
            TextView titleTextView = maxNativeAdView.getTitleTextView();
            TextView bodyTextView = maxNativeAdView.getBodyTextView();
            if (titleTextView != null)
                titleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            if (bodyTextView != null)
                bodyTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        } else {
            // Other layouts round the inner root and media container by 5dp and the icon by twice
            // that radius.
            int radius = AdCommonUtil.dip2px(AppThread.getMainContext(), 5);
            View videoView = maxNativeAdView.findViewById(R.id.custom_ad_inner_root);
            AdCommonUtil.setViewRoundCorner(videoView, radius);
            AdCommonUtil.setViewRoundCorner(maxNativeAdView.getMediaContentViewGroup(), radius);
            AdCommonUtil.setViewRoundCorner(maxNativeAdView.getIconImageView(), radius * 2);
        }
        // The custom_ad_options view inside the main view gets the same empty listener, so taps on
        // it are consumed as well.
        View optionsContentViewGroup = maxNativeAdView.getMainView();
        if (optionsContentViewGroup!=null)
            optionsContentViewGroup.findViewById(R.id.custom_ad_options).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        mAdView.addView(maxNativeAdView);
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // A missing Activity falls back to the main activity and then to the main context, so
        // loading never rejects a null argument.
        if (activity == null) {
            activity = AppAdUtils.getInstance().getMainActivity();
        }
        Context context = activity;
        if (context == null) {
            context = AppThread.getMainContext();
        }
        // A new loader bound to the placement id is created on every call.
        nativeAdLoader = new MaxNativeAdLoader(mAdPlacement.getPlacementId(), context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Destroying the previous ad first keeps only the newest loaded ad alive.
                if (nativeAd != null)
                    nativeAdLoader.destroy(nativeAd);
                nativeAd = ad;
                updateMediationSource(ad);
                notifyAdLoaded(AdResponse.success(ApplovinMaxNativeAd.this));
            }

            @Override
            public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                notifyAdError(error.getCode(), error.getMessage(), true);
            }

            @Override
            public void onNativeAdClicked(@NonNull MaxAd ad) {
                super.onNativeAdClicked(ad);
                // Here trackId comes from the clicked creative, whereas the full-screen formats
                // set it when the ad loads.
                trackId = ad.getCreativeId();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onNativeAdExpired(@NonNull MaxAd ad) {
                // Nothing beyond the default; expiry is checked in renderNative and isNotExpired
                // instead.
                super.onNativeAdExpired(ad);
            }
        });
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxNativeAd.this, ad);
            }
        });
        nativeAdLoader.loadAd();
    }

    @Override
    public boolean isNotExpired() {
        // The ad counts as valid only if the base check passes and the SDK ad is present and not
        // expired.
        return super.isNotExpired() && nativeAd.getNativeAd() != null
                && !nativeAd.getNativeAd().isExpired();
    }
}
