/*
 * Decides when an ad has been on screen long enough to count as an impression, and reports it
 * once. A Choreographer frame callback checks each frame whether at least half of the ad view is
 * visible, and adds the time since the previous visible frame. At one second for image ads or two
 * for video ads it sends the impression event and stops posting frames. Pause, resume and stop
 * force the view invisible, restart the loop, or end it.
 */
package com.cocos.game.adc.track;

import android.graphics.Rect;
import android.view.Choreographer;
import android.view.View;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;

public class AdExposeTracker {

    //广告最小可见面积百分比
    private static final int MIN_VIEW_EXPOSE_PERCENT = 50;

    //图片广告最小曝光时间
    private static final int MIN_IMAGE_EXPOSE_TIME = 1000;

    //视频广告最小曝光时间
    private static final int MIN_VIDEO_EXPOSE_TIME = 2000;

    private static final String TAG = AdExposeTracker.class.getSimpleName();
    /**
     * Scratch rectangle shared by every visibility check, so no frame allocates one; it is emptied
     * after each use.
     */
    private final Rect mClipRect = new Rect();

    private final AdSpace adSpace;
    private final AdPlacement adPlacement;
    private UniformAd uniformAd;

    private Choreographer.FrameCallback frameCallback;
    /**
     * Nanosecond frame time of the last counted frame; it is only read while isLastVisible is
     * true, so a stale value from before a pause is never added.
     */
    private long lastTimestamp;
    private boolean impressionReported;
    //是否强制设置为不可见
    private boolean forceInvisible;
    //记录上次是否可见
    private boolean isLastVisible;

    private long totalExposeTime;
    //实际最小曝光时间
    private long minExposeTime = MIN_IMAGE_EXPOSE_TIME;

    private boolean trackPaused;

    private boolean trackStopped;

    private AdExposeTracker(AdSpace adSpace, AdPlacement adPlacement, UniformAd ad) {
        this.adSpace = adSpace;
        this.adPlacement = adPlacement;
        this.uniformAd = ad;
        if (ad != null && ad.isVideoType()) {
            minExposeTime = MIN_VIDEO_EXPOSE_TIME;
        }
    }

    private boolean isViewVisible(AdcView view, int minPercentage) {
        if (forceInvisible) {
            return false;
        }

        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }

        if (!view.isAttachedWindow()) {
            return false;
        }

        if (view.getGlobalVisibleRect(mClipRect)) {
            // Longs avoid int overflow on large views. Example: a 1000x200 view with 1000x100 on
            // screen gives 100000*100 >= 200000*50, exactly 50%, so it passes; a zero-size view
            // always fails.
            long intersectedArea = (long) mClipRect.height() * mClipRect.width();
            long visibleArea = (long) view.getHeight() * view.getWidth();

            mClipRect.set(0, 0, 0, 0);

            return visibleArea > 0 && intersectedArea * 100 >= visibleArea * minPercentage;
        }
        return false;
    }

    public static AdExposeTracker newInstance(UniformAd ad) {
        if (ad == null) {
            return null;
        }

        AdPlacement adPlacement = ad.getAdPlacement();
        if (adPlacement == null) {
            return null;
        }

        AdExposeTracker adExposeTracker = new AdExposeTracker(ad.getRawAdSpace(), adPlacement, ad);
        return adExposeTracker;
    }

    /**
     * The flag limits the event to one per tracker, even if several frames cross the threshold.
     */
    private void reportImpression() {
        if (!impressionReported) {
            impressionReported = true;
            AdEvlUtils.adUserImpress(adSpace, adPlacement, uniformAd);
        }
    }

    void pause() {
        forceInvisible = true;
        trackPaused = true;
    }

    void resume() {
        forceInvisible = false;
        trackPaused = false;

        startTrack();
    }

    /**
     * Removes any queued callback first, so restarting never runs two loops at once.
     */
    void startTrack() {
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }

        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // These early returns skip re-posting, so the loop ends until startTrack runs
                // again.
                if (impressionReported) {
                    return;
                }

                if (uniformAd == null || uniformAd.getAdView() == null || uniformAd.getAdImpressStatus()) {
                    return;
                }

                boolean isVisible = isViewVisible(uniformAd.getAdView(), MIN_VIEW_EXPOSE_PERCENT);

                // Time is credited only for intervals that start on a visible frame, so the first
                // visible frame just records its timestamp. Example: at 60 fps a video ad needs
                // about 120 such intervals of 16.7 ms to reach 2,000,000,000 ns.
                if (isLastVisible || isVisible) {
                    if (isLastVisible) {
                        long deltaTime = frameTimeNanos - lastTimestamp;
                        totalExposeTime += deltaTime;
                        if (totalExposeTime >= (minExposeTime * 1000000)) {
                            reportImpression();
                        }
                    }

                    isLastVisible = isVisible;
                    lastTimestamp = frameTimeNanos;
                }

                // After pause, the already queued frame still runs once, sees the view forced
                // invisible, banks the last interval and then stops re-posting.
                if (!trackPaused && !impressionReported && !trackStopped) {
                    trackNextFrame();
                }
            }
        };
        trackNextFrame();
    }

    /**
     * Clearing the ad makes the stop permanent: a later startTrack or resume posts one frame that
     * returns at once.
     */
    void stopTrack() {
        trackStopped = true;
        uniformAd = null;
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
        frameCallback = null;
    }

    /**
     * Static wrappers ignore a null tracker, which newInstance returns for a missing ad or
     * placement.
     */
    public static void pauseAdExposeTrack(AdExposeTracker tracker) {
        if (tracker != null) {
            tracker.pause();
        }
    }

    public static void resumeAdExposeTrack(AdExposeTracker tracker) {
        if (tracker != null) {
            tracker.resume();
        }
    }

    public static void startAdExposeTrack(AdExposeTracker tracker) {
        if (tracker != null) {
            tracker.startTrack();
        }
    }

    public static void stopAdExposeTrack(AdExposeTracker tracker) {
        if (tracker != null) {
            tracker.stopTrack();
        }
    }

    private void trackNextFrame() {
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
}
