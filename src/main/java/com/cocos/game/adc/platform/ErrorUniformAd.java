/*
 * Placeholder ad that createUniformAd returns when the placement's source and the space's type
 * match no concrete class. Loading reports error -14 with "Placement is invalid" through the
 * normal load listener, and every other hook does nothing or returns null or false. Callers can
 * therefore handle it like any ad that failed to load.
 */
package com.cocos.game.adc.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.MagnetRequest;

public class ErrorUniformAd extends UniformAd {
    public ErrorUniformAd(AdSpace space, AdPlacement placement, MagnetRequest request) {
        super(space, placement, request);
    }

    @Override
    public void load(Activity activity) {
        // Skips startLoad and fails at once. notifyAdError clears the listener, so a second load
        // call reports nothing unless setLoadListener is called again.
        notifyAdError(-14, "Placement is invalid", false);
    }

    @Override
    protected void startLoad(@Nullable Activity activity) {
        // do nothing.

    }

    @Override
    protected void render(Activity activity, String spaceId, int type) {

    }

    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        return null;
    }

    @Override
    public String getTrackId() {
        return null;
    }

    @Override
    public String getEVLAdSource() {
        return null;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getEVLAdFormat() {
        return null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // do nothing.
    }
}
