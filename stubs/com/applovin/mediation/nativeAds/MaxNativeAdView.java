// Stand-in for the AppLovin MAX SDK native ad view: inflates the binder's layout and finds
// its views by the binder's ids.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;
    private final View mainView;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        mainView = LayoutInflater.from(context).inflate(binder.layoutResourceId, this, false);
        addView(mainView);
    }

    public ImageView getIconImageView() {
        return (ImageView) findViewById(binder.iconImageViewId);
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(binder.titleTextViewId);
    }

    public TextView getBodyTextView() {
        return (TextView) findViewById(binder.bodyTextViewId);
    }

    public ViewGroup getMediaContentViewGroup() {
        return (ViewGroup) findViewById(binder.mediaContentViewGroupId);
    }

    public View getMainView() {
        return mainView;
    }
}
