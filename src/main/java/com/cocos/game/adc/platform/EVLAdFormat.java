/*
 * String labels for ad formats, checked only at compile time. UniformAd's event listener compares
 * getEVLAdFormat() results against these values to decide which utility receives show, click and
 * close events.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means only lint sees this set; at runtime these are plain strings.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({EVLAdFormat.INTERSTITIAL, EVLAdFormat.BANNER, EVLAdFormat.NATIVE, EVLAdFormat.REWARDED,
        EVLAdFormat.REWARDED_INTERSTITIAL, EVLAdFormat.APP_OPEN})
public @interface EVLAdFormat {
    //插屏广告
    String INTERSTITIAL = "Interstitial";
    //banner类型广告
    String BANNER = "Banner";
    //原生广告
    String NATIVE = "Native";
    //激励视频
    String REWARDED = "Rewarded";
    //激励插屏广告
    String REWARDED_INTERSTITIAL = "Rewarded Interstitial";
    //开屏广告
    String APP_OPEN = "Appopen";
}
