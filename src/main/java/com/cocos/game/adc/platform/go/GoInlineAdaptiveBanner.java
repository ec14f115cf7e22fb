/*
 * Banner whose size is an inline adaptive size, bounded by the request's width and max height. A
 * missing or non-positive size falls back to BannerSize.BANNER. The chosen size is stored per
 * space id before the SDK size is built.
 */
package com.cocos.game.adc.platform.go;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.android.gms.ads.AdSize;

public class GoInlineAdaptiveBanner extends GoBannerAd {
    public GoInlineAdaptiveBanner(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize requestBannerSize = mRequest.getBannerSize();
        // For example, a request of width 320 and max height 0 fails this check, so BANNER is
        // used.
        if (requestBannerSize == null || requestBannerSize.getWidth() <= 0 || requestBannerSize.getMaxHeight() <= 0) {
            requestBannerSize = BannerSize.BANNER;
        }
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, requestBannerSize);
        // Unlike the anchored variant, both the width and the max height reach the SDK here.
        return AdSize.getInlineAdaptiveBannerAdSize(requestBannerSize.getWidth(), requestBannerSize.getMaxHeight());
    }
}
