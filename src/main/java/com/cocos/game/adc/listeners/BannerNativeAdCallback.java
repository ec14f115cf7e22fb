/*
 * Click callback for banner native ads, receiving an extra map.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

public abstract class BannerNativeAdCallback {

    public abstract void onAdClick(HashMap<String, Object> extraMap);
}
