/*
 * Source-only int annotation that restricts render-type values to the five constants below,
 * numbered 8 through 12; nothing of it is kept at runtime.
 */
package com.cocos.game.adc.ui;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AdcRenderType.BANNER, AdcRenderType.INTERSTITIAL, AdcRenderType.OPEN, AdcRenderType.REWARDED,
        AdcRenderType.REWARDED_INTERSTITIAL})
@Retention(RetentionPolicy.SOURCE)
public @interface AdcRenderType {
    int REWARDED = 8;
    int INTERSTITIAL = 9;
    int OPEN = 10;
    int BANNER = 11;
    int REWARDED_INTERSTITIAL = 12;
}
