/*
 * Banner whose size is the anchored adaptive size for the current orientation, computed from the
 * request's banner width. A missing or non-positive request size falls back to BannerSize.BANNER.
 * The chosen size is recorded per space id before the SDK size is built.
 */
package com.cocos.game.adc.platform.go;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.android.gms.ads.AdSize;

public class GoAnchoredAdaptiveBanner extends GoBannerAd {
    public GoAnchoredAdaptiveBanner(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }
    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize requestBannerSize = mRequest.getBannerSize();
        // For example, a width of 0 or a max height of 0 makes the code use BannerSize.BANNER
        // instead.
        if (requestBannerSize == null || requestBannerSize.getWidth() <= 0 || requestBannerSize.getMaxHeight() <= 0) {
            requestBannerSize = BannerSize.BANNER;
        }
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, requestBannerSize);
        // Only the width feeds the SDK size; the max height only matters for the fallback check
        // above.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), requestBannerSize.getWidth());
    }
}
