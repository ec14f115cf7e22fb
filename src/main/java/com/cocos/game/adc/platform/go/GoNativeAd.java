/*
 * Loads a native ad through the Google Mobile Ads AdLoader and draws it into a layout placed
 * inside an AdcView container. startLoad builds the loader. Its native-ad callback stores the ad
 * in mNativeAd, reports success, then attaches a paid-event listener. renderNative inflates the
 * container and the chosen layout, registers the asset views and fills them from mNativeAd when
 * one is loaded. The mediation, response-id, video, icon and title getters all read mNativeAd and
 * return null or false until a load succeeds. onDestroy tears down the ad and views and clears the
 * listeners.
 */
package com.cocos.game.adc.platform.go;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * GoNativeAd AdMob Native
 */
public class GoNativeAd extends GoAd {
    /**
     * Holds the loader from startLoad until onDestroy nulls it; each startLoad replaces it.
     */
    private AdLoader mAdLoader;
    /**
     * The loaded ad, set only by the forNativeAd callback; null before a load and after onDestroy,
     * which is why every reader checks it first.
     */
    private NativeAd mNativeAd;

    @Override
    protected String getMediationSource() {
        // Both checks are needed because an ad can exist while its response info is null.
        if (mNativeAd != null && mNativeAd.getResponseInfo() != null) {
            return mNativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        if (mNativeAd != null && mNativeAd.getResponseInfo() != null) {
            return mNativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    /**
     * True only when a loaded ad has media content that reports video; false with no ad or no
     * media content.
     */
    @Override
    public boolean isVideoType() {
        if (mNativeAd != null) {
            MediaContent mediaContent = mNativeAd.getMediaContent();
            if (mediaContent != null) {
                return mediaContent.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Teardown runs in order: the ad, then the container's own cleanup, then the first
        // NativeAdView child, then detaching the container. Exceptions are swallowed so the fields
        // below are still cleared.
        mAdLoader = null;
        try {
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            if (mAdView != null) {
                mAdView.onDestroy();
                // renderNative clears the container before adding its one NativeAdView, so
                // stopping at the first match finds it.
                for (int i = 0; i < mAdView.getChildCount(); i++) {
                    if (mAdView.getChildAt(i) instanceof NativeAdView) {
                        NativeAdView adView = (NativeAdView) mAdView.getChildAt(i);
                        adView.destroy();
                        adView.removeAllViews();
                        break;
                    }
                }

                // The container's children are removed only when it still has a parent; an
                // unattached container keeps them until it is dropped below.
                ViewGroup parent = (ViewGroup) mAdView.getParent();
                if (parent != null) {
                    parent.removeView(mAdView);
                    mAdView.removeAllViews();
                }
            }
        } catch (Exception e) {
        }
        // Cleared after the try block so later getters and callbacks see no ad and no view even if
        // teardown threw.
        mAdView = null;
        mNativeAd = null;
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    protected void renderNative(Activity activity, String spaceId, int layoutId, ViewGroup.LayoutParams layoutParams) {
        // The event listener is fetched here, so clicks reported before a render find
        // mEventListener null and are dropped.
        super.renderNative(activity, spaceId, layoutId, layoutParams);
        mEventListener = getEventListener();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with a null root, so the native view's size comes from the caller's
        // layoutParams when it is added further down.
        mAdView = (AdcView) layoutInflater.inflate(R.layout.ad_container_layout, null);
        mAdView.setAdSource("GO");
        mAdView.setSpaceId(spaceId);
        // The given layout must have a NativeAdView root or this cast throws. Any asset id it
        // lacks yields null from findViewById, and the null checks below then skip that asset.
        NativeAdView nativeAdView = (NativeAdView) layoutInflater.inflate(layoutId, null);
        TextView titleView = nativeAdView.findViewById(R.id.tv_title);
        TextView bodyView = nativeAdView.findViewById(R.id.tv_body);
        View maskView = nativeAdView.findViewById(R.id.native_ad_mask);
        MediaView mediaView = nativeAdView.findViewById(R.id.media_content);
        TextView cta = nativeAdView.findViewById(R.id.tv_cta);
        ImageView icView = nativeAdView.findViewById(R.id.iv_icon);

        // Card and vip layouts round only the icon, at 4 dp. Other layouts round the mask and
        // media at 5 dp and the icon at twice that pixel value; for example, a 10 px corner gives
        // the icon 20 px.
        if (layoutId == R.layout.native_ad_layout_card || layoutId == R.layout.native_ad_layout_vip) {
            int ic_corner = AdCommonUtil.dip2px(AppThread.getMainContext(), 4);
            AdCommonUtil.setViewRoundCorner(icView, ic_corner);
            if (titleView != null) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            if (bodyView != null) {
                bodyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else {
            int corner = AdCommonUtil.dip2px(AppThread.getMainContext(), 5);
            AdCommonUtil.setViewRoundCorner(maskView, corner);
            AdCommonUtil.setViewRoundCorner(mediaView, corner);
            AdCommonUtil.setViewRoundCorner(icView, corner * 2);
        }

        // The views are registered with the NativeAdView so the SDK knows which view shows which
        // asset; this happens even when no ad is loaded.
        nativeAdView.setHeadlineView(titleView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(icView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(cta);

        // With no loaded ad, the layout is added empty and setNativeAd is never called.
        if (mNativeAd != null) {
            if (titleView != null) {
                titleView.setText(mNativeAd.getHeadline());
            }
            if (bodyView != null) {
                bodyView.setText(mNativeAd.getBody());
            }
            if (cta != null) {
                cta.setText(mNativeAd.getCallToAction());
            }
            if (mNativeAd.getMediaContent() != null && mediaView != null) {
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.setMediaContent(mNativeAd.getMediaContent());
            }
            if (icView != null) {
                // The icon view is hidden when the ad supplies no icon, and shown again otherwise,
                // so a reused view never keeps a stale visibility.
                if (mNativeAd.getIcon() == null) {
                    icView.setVisibility(View.GONE);
                } else {
                    icView.setImageDrawable(mNativeAd.getIcon().getDrawable());
                    icView.setVisibility(View.VISIBLE);
                }
            }
            // The ad is attached last, after every asset view is registered and filled.
            nativeAdView.setNativeAd(mNativeAd);
        }
        // Clearing first keeps exactly one native view in the container across repeated renders.
        mAdView.removeAllViews();
        if (layoutParams != null) {
            mAdView.addView(nativeAdView, layoutParams);
        } else {
            // With no caller params, the inflated view keeps default params from addView.
            mAdView.addView(nativeAdView);
        }
        // The container keeps the CTA and title views for its own later use.
        mAdView.setCtaBt(cta);
        mAdView.setTvNativeTitle(titleView);

        updateViewIfRTL(activity, nativeAdView);
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        Context context = null;

        // For the "GM" source the context is the main activity from AppAdUtils, then the given
        // activity, then the app's main context. Every other source uses the main context
        // directly.
        if ("GM".equals(mAdPlacement.getAdSource())) {
            context = AppAdUtils.getInstance().getMainActivity();
            if (context == null) {
                context = activity != null ? activity : AppThread.getMainContext();
            }
        } else {
            context = AppThread.getMainContext();
        }

        mAdLoader = new AdLoader.Builder(context, mAdPlacement.getPlacementId())
                .forNativeAd(nativeAd -> {
                    mNativeAd = nativeAd;
                    // Success is reported before the paid-event listener is attached, so listeners
                    // see the ad as loaded first.
                    notifyAdLoaded(AdResponse.success(this));
                    mNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            // Each paid event is forwarded with this wrapper, so the manager can
                            // read its getters such as getTrackId.
                            GoAdPaidEventManager.onPaidEventImpl(GoNativeAd.this, adValue);
                        }
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (mEventListener != null) {
                            mEventListener.onClick();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Load failures pass the SDK's error code and message straight through to
                        // notifyAdError.
                        notifyAdError(adError.getCode(), adError.getMessage(), true);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                })
                .build();
        // Each call sends a fresh default request.
        mAdLoader.loadAd(new AdRequest.Builder().build());
    }

    public GoNativeAd(AdSpace adSpace, AdPlacement AdPlacement, MagnetRequest magnetRequest) {
        super(adSpace, AdPlacement, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public Drawable getNativeAdIcon() {
        if (mNativeAd != null && mNativeAd.getIcon() != null) {
            return mNativeAd.getIcon().getDrawable();
        }
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        if (mNativeAd != null) {
            return mNativeAd.getHeadline();
        }
        return null;
    }
}
