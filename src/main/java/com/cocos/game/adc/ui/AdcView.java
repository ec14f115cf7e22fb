/*
 * Frame layout that hosts a rendered ad and drives its exposure tracker from view lifecycle
 * events. Attaching to a window starts frame tracking, detaching or onDestroy stops it, and
 * onPause/onResume forward to the tracker. The attached flag it keeps is what the tracker's
 * visibility check reads. It also holds the ad's title and call-to-action views plus space id and
 * source strings.
 */
package com.cocos.game.adc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.track.AdExposeTracker;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AdcView extends FrameLayout {
    private TextView tvNativeTitle;
    private TextView ctaBt;
    private String spaceId;
    private String adSource;
    /**
     * Set before tracking starts on attach, so the first tracked frame sees it true.
     */
    private boolean isAttachedWindow = false;
    private AdExposeTracker adExposeTracker;

    public AdcView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Creates the tracker without starting it; tracking begins when the view attaches.
     */
    public void initExposeTracker(UniformAd ad) {
        initExposeTracker(ad, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedWindow = true;
        AdExposeTracker.startAdExposeTrack(adExposeTracker);
    }

    /**
     * Dropping the tracker makes later attach, pause and resume calls no-ops through the
     * null-checking wrappers.
     */
    public void onDestroy() {
        AdExposeTracker.stopAdExposeTrack(adExposeTracker);
        adExposeTracker = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedWindow = false;
        // Stopping is final for this tracker, so reattaching alone does not restart tracking; a
        // new initExposeTracker call is needed first.
        AdExposeTracker.stopAdExposeTrack(adExposeTracker);
    }

    public AdcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the tracker with a new one for the given ad, or with null if the ad or its
     * placement is missing; resume=true starts tracking immediately instead of waiting for attach.
     */
    public void initExposeTracker(UniformAd ad, boolean resume) {
        adExposeTracker = AdExposeTracker.newInstance(ad);
        if (resume) {
            AdExposeTracker.startAdExposeTrack(adExposeTracker);
        }
    }

    public AdcView(@NonNull Context context,
                   @Nullable AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getCtaBt() {
        return ctaBt;
    }

    public TextView getTvNativeTitle() {
        return tvNativeTitle;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setTvNativeTitle(TextView tvNativeTitle) {
        this.tvNativeTitle = tvNativeTitle;
    }

    public void setCtaBt(TextView ctaBt) {
        // A null button is ignored, so the previous one is kept.
        if (ctaBt == null) {
            return;
        }
        this.ctaBt = ctaBt;
    }

    public boolean isAttachedWindow() {
        return isAttachedWindow;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to a touch-detection utility before normal dispatch.
        DetectTouchUtils.viewOnTouch("com.chukong.cocosplay", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (false) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onPause() {
        AdExposeTracker.pauseAdExposeTrack(adExposeTracker);
    }

    public void onResume() {
        AdExposeTracker.resumeAdExposeTrack(adExposeTracker);
    }
}
