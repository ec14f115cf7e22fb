/*
 * Process-wide map from ad space id to BannerSize; a put replaces any earlier size for that id,
 * and a get returns null for ids never stored.
 */
package com.cocos.game.adc.util;

import com.cocos.game.adc.request.BannerSize;

import java.util.HashMap;
import java.util.Map;

public class AdaptiveBannerSizeHelper {

    private static final Map<String, BannerSize> bannerSizeMap = new HashMap<>();

    public static BannerSize getBannerSize(String adSpaceID) {
        return bannerSizeMap.get(adSpaceID);
    }

    public static void putBannerSize(String adSpaceID, BannerSize bannerSize) {
        bannerSizeMap.put(adSpaceID, bannerSize);
    }
}
