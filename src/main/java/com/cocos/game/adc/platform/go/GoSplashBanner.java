/*
 * Banner variant that builds an anchored adaptive banner for the current orientation from the
 * request's BannerSize width, recording the chosen size under the space id before building it.
 */
package com.cocos.game.adc.platform.go;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.android.gms.ads.AdSize;

public class GoSplashBanner extends GoBannerAd {

    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize bannerSize = mRequest.getBannerSize();
        // A missing size, or a width or max height of zero or less, falls back to
        // BannerSize.BANNER; for example, width 320 with max height 0 still uses BANNER.
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getMaxHeight() <= 0) {
            bannerSize = BannerSize.BANNER;
        }
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, bannerSize);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), bannerSize.getWidth());
        return adSize;
    }

    public GoSplashBanner(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }
}
