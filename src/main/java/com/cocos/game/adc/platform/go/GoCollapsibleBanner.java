/*
 * Requests a collapsible banner by adding a "collapsible" extra to the AdMob adapter request. The
 * collapse anchor is set from the request's banner position. Although it extends the inline
 * adaptive banner, it overrides getAdSize back to the anchored adaptive size. The fallback and
 * per-space recording match the anchored variant.
 */
package com.cocos.game.adc.platform.go;

import android.os.Bundle;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class GoCollapsibleBanner extends GoInlineAdaptiveBanner {

    public GoCollapsibleBanner(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // Position 1 is the top of the screen
        if (mRequest.getBannerPosition() == 1) {
            extras.putString("collapsible", "top");
        } else {
            // Any position other than 1, including an unset value, anchors the banner at the
            // bottom.
            extras.putString("collapsible", "bottom");
        }
        // The extras are keyed to AdMobAdapter, so they travel with the request for that adapter.
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
    /**
     * Replaces the parent's inline sizing; the request's max height is used only for the fallback
     * check.
     */
    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize requestBannerSize = mRequest.getBannerSize();
        if (requestBannerSize == null || requestBannerSize.getWidth() <= 0 || requestBannerSize.getMaxHeight() <= 0) {
            requestBannerSize = BannerSize.BANNER;
        }
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, requestBannerSize);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), requestBannerSize.getWidth());
    }
}
