// Stand-in for Google Mobile Ads' NativeAdView: a FrameLayout that keeps its asset views and ad,
// fills the headline and call-to-action TextViews, and counts the impression once on screen.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        // The SDK leaves asset views' text to the app; this stub fills the headline and
        // call-to-action itself, but not the body or icon.
        if (headlineView instanceof TextView) ((TextView) headlineView).setText(ad.getHeadline());
        if (callToActionView instanceof TextView) ((TextView) callToActionView).setText(ad.getCallToAction());
        if (mediaView != null) mediaView.setMediaContent(ad.getMediaContent());
        if (isAttachedToWindow()) ad.impress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.impress();
    }

    public void destroy() {
        nativeAd = null;
    }
}
