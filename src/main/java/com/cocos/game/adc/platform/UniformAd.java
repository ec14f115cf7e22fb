/*
 * Common base for every ad instance. createUniformAd picks a concrete subclass from the
 * placement's ad source and the space's ad type. The caller sets a load listener and calls load,
 * and the subclass reports back through notifyAdLoaded or notifyAdError, which post one result to
 * the main thread. After loading, render or renderNative turns the space's format into a subclass
 * render call. The cached AdEventListener from getEventListener records analytics and routes show,
 * click, close and reward events to the per-format utility singletons.
 */
package com.cocos.game.adc.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AdConfig;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.go.GoAnchoredAdaptiveBanner;
import com.cocos.game.adc.platform.go.GoBannerAd;
import com.cocos.game.adc.platform.go.GoCollapsibleBanner;
import com.cocos.game.adc.platform.go.GoInlineAdaptiveBanner;
import com.cocos.game.adc.platform.go.GoInterstitialAd;
import com.cocos.game.adc.platform.go.GoNativeAd;
import com.cocos.game.adc.platform.go.GoOpenAd;
import com.cocos.game.adc.platform.go.GoRewardAd;
import com.cocos.game.adc.platform.go.GoRewardedInterstitialAd;
import com.cocos.game.adc.platform.go.GoSplashBanner;
import com.cocos.game.adc.platform.max.ApplovinMaxBannerAd;
import com.cocos.game.adc.platform.max.ApplovinMaxInterstitialAd;
import com.cocos.game.adc.platform.max.ApplovinMaxNativeAd;
import com.cocos.game.adc.platform.max.ApplovinMaxOpenAd;
import com.cocos.game.adc.platform.max.ApplovinMaxRewardAd;
import com.cocos.game.adc.request.AdEventListener;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.adc.util.AppInterstitialAdUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.cocos.game.adc.util.AppRewardAdUtils;

import java.util.HashMap;

public abstract class UniformAd {

    /**
     * Space this ad was built for; its format drives startRender and its ad type helped choose the
     * subclass.
     */
    protected AdSpace mRawAdSpace;

    /**
     * Placement configuration; its ad source chose the subclass, and its cache time bounds
     * isNotExpired.
     */
    protected AdPlacement mAdPlacement;

    /**
     * One-shot listener: notifyAdLoaded and notifyAdError read it and then clear it, so only the
     * first result after setLoadListener is delivered.
     */
    protected AdLoadListener mLoadListener;

    /**
     * Start of loading on the elapsedRealtime clock; getConsumingTime subtracts it from
     * mAdLoadedTime.
     */
    protected long mAdStartLoadTime;

    /**
     * Time the load ended, by success or failure, on the elapsedRealtime clock; isNotExpired also
     * counts the cache age from it.
     */
    protected long mAdLoadedTime;

    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whatever
     * thread the load result came from.
     */
    protected final Handler mDispatcher;

    protected MagnetRequest mRequest;

    /**
     * Starts at -1 in the constructor; getRevenue returns it boxed as a Double.
     */
    protected double adRevenue;
    //view
    protected AdcView mAdView;

    /**
     * Changed only through setAdImpressStatus.
     */
    private boolean mAdImpressStatus;

    /**
     * Set by the event listener's onClick or by setAdClicked; read by isAdClicked.
     */
    private boolean isAdClicked;

    /**
     * Format of an enclosing ad. When it equals APP_OPEN, events go to the open-ad utility if this
     * ad's own format matched neither the rewarded nor the interstitial checks.
     */
    private String parentFormat;

    private boolean isRendered;
    protected int lastErroCode=0;
    /**
     * Built lazily by getEventListener and then reused, so its reward flag lasts for the life of
     * this ad.
     */
    protected AdEventListener mEventListener;

    /**
     * Receives click data only for formats other than rewarded, interstitial and app open, such as
     * banners and natives; it may be null.
     */
    protected BannerNativeAdCallback bannerNativeAdCallback;

    public UniformAd(AdSpace adSpace, AdPlacement placement, MagnetRequest request) {
        mRawAdSpace = adSpace;
        mAdPlacement = placement;
        mRequest = request;
        // Handler(Looper.getMainLooper()) does not need the calling thread to have a looper, so
        // construction can happen on any thread.
        mDispatcher = new Handler(Looper.getMainLooper());
        adRevenue = -1;
    }

    /**
     * 创建 UniformAd
     *
     * @param adSpace   广告空间
     * @param placement placement
     * @param request   magnetRequest
     * @return 广告实例
     */
    public static UniformAd createUniformAd(AdSpace adSpace, AdPlacement placement, MagnetRequest request) {
        // The ad type depends on both the space and the placement; a type that no branch matches
        // falls through to ErrorUniformAd.
        String type = adSpace.getAdType(placement);
        String adSource = placement.getAdSource();
        // "GO" and "GM" share the Go* classes. Example: source "GM" with AD_TYPE_OPEN gives a
        // GoOpenAd.
        if ("GO".equals(adSource) || "GM".equals(adSource)) {
            if (AdConfig.AD_TYPE_NATIVE.equals(type)) {
                return new GoNativeAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_INTERSTITIAL.equals(type)) {
                return new GoInterstitialAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_REWARD.equals(type)) {
                return new GoRewardAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_REWARD_INTERSTITIAL.equals(type)) {
                return new GoRewardedInterstitialAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_BANNER.equals(type)) {
                return new GoBannerAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_INLINE_ADAPTIVE_BANNER.equals(type)) {
                return new GoInlineAdaptiveBanner(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_ANCHOR_ADAPTIVE_BANNER.equals(type)) {
                return new GoAnchoredAdaptiveBanner(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_COLLAPSIBLE_BANNER.equals(type)) {
                 return new GoCollapsibleBanner(adSpace,placement,request);
            } else if (AdConfig.AD_TYPE_SPLASH_BANNER.equals(type)) {
                return new GoSplashBanner(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_OPEN.equals(type)) {
                return new GoOpenAd(adSpace, placement, request);
            }
        } else if ("AL-MAX".equals(adSource)) {
            if (AdConfig.AD_TYPE_INTERSTITIAL.equals(type)) {
                return new ApplovinMaxInterstitialAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_REWARD.equals(type)) {
                return new ApplovinMaxRewardAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_OPEN.equals(type)) {
                return new ApplovinMaxOpenAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_BANNER.equals(type)) {
                return new ApplovinMaxBannerAd(adSpace, placement, request);
            } else if (AdConfig.AD_TYPE_NATIVE.equals(type)) {
                return new ApplovinMaxNativeAd(adSpace, placement, request);
            }

        }
        // 当聚合平台、广告类型不配时，返回错误广告,不影响正常广告加载流程
        return new ErrorUniformAd(adSpace, placement, request);
    }

    /**
     * 加载广告
     *
     * @param activity 必须传入 Actvity
     */
    public abstract void load(Activity activity);

    /**
     * 核心加载方法，请求成功后调用 notifyAdLoaded 和 notifyAdError
     *
     * @param activity Activity
     */
    protected abstract void startLoad(@Nullable Activity activity);

    /**
     * Delivers a failure at most once per listener; a later result for the same load finds the
     * field null and is dropped.
     */
    protected void notifyAdError(int errorCode, String errorMsg, boolean fromShow) {
        // Copied to a local so the posted lambda still holds the listener after the field is
        // cleared.
        final AdLoadListener listener = mLoadListener;
        if (listener != null) {
            mLoadListener = null;
            // Stamped on failure too, so getConsumingTime measures the time until the error.
            mAdLoadedTime = SystemClock.elapsedRealtime();
            // Posted rather than called, so onError runs on the main thread after this method
            // returns, even when it is already on that thread.
            mDispatcher.post(
                    () -> listener.onError(AdResponse.error(UniformAd.this, errorCode, errorMsg))
            );
        }
    }

    /**
     * Same one-shot pattern as notifyAdError: whichever of the two runs first wins, and the other
     * does nothing until setLoadListener is called again.
     */
    protected void notifyAdLoaded(@NonNull AdResponse response) {
        final AdLoadListener listener = mLoadListener;
        if (listener != null) {
            mLoadListener = null;
            // This stamp starts the cache window that isNotExpired checks.
            mAdLoadedTime = SystemClock.elapsedRealtime();
            mDispatcher.post(
                    () -> {
                        if (listener != null) {
                            listener.onLoaded(response);
                        }
                    }
            );
        }
    }


    /**
     * Must be set before load for a result to be delivered. Replacing it before a result arrives
     * sends that result to the new listener. Returns this for chaining.
     */
    public UniformAd setLoadListener(AdLoadListener loadListener) {
        mLoadListener = loadListener;
        return this;
    }

    public AdSpace getRawAdSpace() {
        return mRawAdSpace;
    }

    public AdPlacement getAdPlacement() {
        return mAdPlacement;
    }

    public void setMagnetRequest(MagnetRequest request) {
        mRequest = request;
    }

    public MagnetRequest getRequest() {
        return mRequest;
    }

    /**
     * Boxes the primitive; gives -1.0 unless adRevenue was changed.
     */
    public Double getRevenue() {
        return adRevenue;
    }

    /**
     * 获取广告从开始加载到加载结束的时长
     *
     * @return 获取广告从开始加载到加载结束的时长
     */
    public long getConsumingTime() {
        // Example: start 10,000 ms and end 12,500 ms gives 2,500. Before any result mAdLoadedTime
        // is 0, so a set start time makes this negative.
        return (mAdLoadedTime - mAdStartLoadTime);
    }

    /**
     * 广告是否被点击
     *
     * @return 是否被点击
     */
    public boolean isAdClicked() {
        return isAdClicked;
    }

    /**
     * 广告是否未过期
     *
     * @return true 广告未过期
     */
    public boolean isNotExpired() {
        // elapsedRealtime ignores wall-clock changes, so changing the device time does not expire
        // an ad early.
        long now = SystemClock.elapsedRealtime();
        // The cache time is compared directly against milliseconds. Example: loaded 1,000 ms ago
        // with cache time 3,000 gives true; at exactly 3,000 ms it gives false because the check
        // is strict. Before any result the age is the whole uptime.
        return now - mAdLoadedTime < mAdPlacement.getCacheTime();
    }

    /**
     * 是否是视频类型广告
     *
     * @return true 表示视频类型广告
     */
    public boolean isVideoType() {
        // The base answer is false; subclasses may override it.
        return false;
    }

    //render ad

    public final void render(Activity activity) {
        startRender(activity, null, null);
    }

    /**
     * layoutIds maps NativeLayoutPlatform keys to layout resources; params go unchanged to the
     * subclass's renderNative.
     */
    public final void renderNative(Activity activity, FrameLayout.LayoutParams params, SparseIntArray layoutIds) {
        startRender(activity, params, layoutIds);
    }

    /**
     * Native spaces pick a layout by concrete class; every other format maps to a numeric type
     * code passed to the subclass's render.
     */
    private void startRender(Activity activity, FrameLayout.LayoutParams params, SparseIntArray layoutIds) {
        int format = mRawAdSpace.getFormat();
        if (format == AdSpace.AD_FORMAT_NATIVE) {
            // SparseIntArray.get returns 0 for a missing key. So a map with no entry for this
            // platform, or a subclass other than the two native classes, renders nothing.
            int res = 0;
            if (this instanceof GoNativeAd) {
                res = layoutIds.get(NativeLayoutPlatform.GOOGLE);
            } else if (this instanceof ApplovinMaxNativeAd) {
                res = layoutIds.get(NativeLayoutPlatform.APPLOVIN_MAX);
            }
            if (res != 0) {
                // 有对应的样式
                renderNative(activity, mRawAdSpace.getSpaceId(), res, params);
            }
            // Native spaces stop here even when nothing was rendered and never reach the type-code
            // mapping.
            return;
        }
        // Codes: interstitial 9, rewarded 8, rewarded interstitial 12, banner 11, open 10.
        // Example: a rewarded space calls render(activity, spaceId, 8).
        int fullType;
        if (format == AdSpace.AD_FORMAT_INTERSTITIAL) {
            fullType = 9;
        } else if (format == AdSpace.AD_FORMAT_REWARD) {
            fullType = 8;
        } else if (format == AdSpace.AD_FORMAT_REWARD_INTERSTITIAL) {
            fullType = 12;
        } else if (format == AdSpace.AD_FORMAT_BANNER) {
            fullType = 11;
        } else if (format == AdSpace.AD_FORMAT_OPEN) {
            fullType = 10;
        } else {
            fullType = -1;
        }
        // Any other format gives -1, and no render call is made.
        if (fullType != -1) {
            render(activity, mRawAdSpace.getSpaceId(), fullType);
        }
    }

    protected void render(Activity activity, String spaceId, int type) {
        // 默认不渲染
    }

    protected void renderNative(Activity activity, String spaceId, @LayoutRes int layoutId, ViewGroup.LayoutParams params) {
        //默认不渲染
    }


    /**
     * 返回渲染后的广告 View
     *
     * @return 渲染后的广告 View
     */
    public AdcView getAdView() {
        return mAdView;
    }

    public boolean getAdImpressStatus() {
        return mAdImpressStatus;
    }

    public void setAdImpressStatus(boolean status) {
        mAdImpressStatus = status;
    }

    public void setAdClicked(boolean clicked) {
        isAdClicked = clicked;
    }

    public abstract Drawable getNativeAdIcon();

    public abstract String getNativeAdTitle();

    public abstract String getTrackId();

    public abstract String getEVLAdSource();

    public abstract String getEVLAdMediationSource();

    /**
     * Read once, when getEventListener first builds its listener, so by then it must already
     * return the final format; the result is compared against EVLAdFormat values.
     */
    public abstract String getEVLAdFormat();

    /**
     * Unlike the listener's adFormat, this is read on every event, so it can still be set after
     * the listener exists.
     */
    public void setParentFormat(String parentFormat) {
        this.parentFormat = parentFormat;
    }

    public abstract void onPause();

    public abstract void onResume();

    /**
     * 监听物理返回键
     *
     * @return 是否已处理
     */
    public abstract boolean onBackPressed();

    /**
     * showFailed 时，传递给事件监听
     *
     * @param code      code
     * @param des       des
     * @param isRequest isRequest
     */
    public void onShowFailed(int code, String des, boolean isRequest) {
        // Goes through getEventListener, which builds the listener on first use and then runs its
        // failure routing.
        getEventListener().onShowFailed(code, des);

    }

    public abstract void onDestroy();

    /**
     * Each event first records analytics through AdEvlUtils and then passes that data to the
     * utility for this ad's format. Rewarded and rewarded interstitial share one path.
     */
    public AdEventListener getEventListener() {
        if (mEventListener == null) {
            mEventListener = new AdEventListener() {
                // Captured when the listener is created; later changes to getEVLAdFormat's result
                // are not seen here.
                private final String adFormat = UniformAd.this.getEVLAdFormat();

                // Lives inside the cached listener, so it records whether this ad granted a reward
                // before it closed.
                private boolean rewardEarned;

                @Override
                public void onShowFailed(int code, String des) {
                    // resetFullScreenUniformAd runs before any reporting, as it also does in
                    // onShow and onClose.
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    HashMap<String, Object> data = AdEvlUtils.adClientFilledFail(mRawAdSpace, mAdPlacement, UniformAd.this, code, des);
                    // The checks run in order: rewarded formats first, then interstitial, then app
                    // open by own or parent format. A banner or native with no APP_OPEN parent
                    // reports to none of them.
                    if (EVLAdFormat.REWARDED.equals(adFormat) || EVLAdFormat.REWARDED_INTERSTITIAL.equals(adFormat)) {
                        // 激励广告显示失败
                        //回传给client
                        AppRewardAdUtils.getInstance().onRewardAdShowFailed(data);
                    } else if (EVLAdFormat.INTERSTITIAL.equals(adFormat)) {
                        // 插屏显示失败
                        AppInterstitialAdUtils.getInstance().onInterstitialAdShowFailed(data);
                    } else if (EVLAdFormat.APP_OPEN.equals(adFormat) || EVLAdFormat.APP_OPEN.equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdShowFailed(data);
                    }

                }

                @Override
                public void onShow() {
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    //数据埋点
                    HashMap<String, Object> data = AdEvlUtils.adUserImpress(mRawAdSpace, mAdPlacement, UniformAd.this);
                    if (EVLAdFormat.REWARDED.equals(adFormat) || EVLAdFormat.REWARDED_INTERSTITIAL.equals(adFormat)) {
                        //回调给client
                        AppRewardAdUtils.getInstance().onRewardAdShow(data);
                    } else if (EVLAdFormat.INTERSTITIAL.equals(adFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdShow(data);
                    } else if (EVLAdFormat.APP_OPEN.equals(adFormat) || EVLAdFormat.APP_OPEN.equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdShow(data);
                    }
                }


                @Override
                public void onClick() {
                    // Set before reporting, so isAdClicked is already true inside the callbacks.
                    isAdClicked = true;
                    HashMap<String, Object> data = AdEvlUtils.adUserClick(mRawAdSpace, mAdPlacement, UniformAd.this);
                    if (EVLAdFormat.REWARDED.equals(adFormat) || EVLAdFormat.REWARDED_INTERSTITIAL.equals(adFormat)) {
                        AppRewardAdUtils.getInstance().onRewardAdClicked(data);
                    } else if (EVLAdFormat.INTERSTITIAL.equals(adFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdClicked(data);
                    } else if (EVLAdFormat.APP_OPEN.equals(adFormat) || EVLAdFormat.APP_OPEN.equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdClicked(data);
                    } else {
                        // Reached only by formats outside the full-screen checks, and only when a
                        // banner/native callback has been set.
                        if (bannerNativeAdCallback != null) {
                            bannerNativeAdCallback.onAdClick(data);
                        }
                    }
                }

                @Override
                public void onClose() {
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    HashMap<String, Object> data = AdEvlUtils.adUserClose(mRawAdSpace, mAdPlacement, UniformAd.this);
                    if (EVLAdFormat.REWARDED.equals(adFormat) || EVLAdFormat.REWARDED_INTERSTITIAL.equals(adFormat)) {
                        // Without a prior onEarnReward, closing calls
                        // continueWorkAfterReward(true, false). Example: closing a rewarded ad
                        // before the reward event takes this path.
                        if (!rewardEarned) {
                            AppRewardAdUtils.getInstance().continueWorkAfterReward(true, false);
                        }
                        // The close report comes after the reward continuation in both cases.
                        AppRewardAdUtils.getInstance().onRewardAdClosed(data);
                    } else if (EVLAdFormat.INTERSTITIAL.equals(adFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdClosed(data);
                    } else if (EVLAdFormat.APP_OPEN.equals(adFormat) || EVLAdFormat.APP_OPEN.equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdClosed(data);
                    }
                }

                @Override
                public void onEarnReward() {
                    //激励广告，用户观看完毕
                    rewardEarned = true;

                    // Called whatever this ad's format is; there is no check here that the ad is
                    // rewarded.
                    AppRewardAdUtils.getInstance().continueWorkAfterReward(true, true);

                }
            };
        }

        return mEventListener;
    }

    public BannerNativeAdCallback getBannerNativeAdCallback() {
        return bannerNativeAdCallback;
    }

    public void setBannerNativeAdCallback(BannerNativeAdCallback bannerNativeAdCallback) {
        this.bannerNativeAdCallback = bannerNativeAdCallback;
    }

    public boolean isRendered() {
        return isRendered;
    }

    public void setRendered(boolean rendered) {
        isRendered = rendered;
    }
}
