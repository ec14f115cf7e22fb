/*
 * Source-only int constants for the three full-screen formats (interstitial 1, rewarded 2, app
 * open 3), used to check int parameters under lint.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        FullScreenAdFormat.INTERSTITIAL,
        FullScreenAdFormat.REWARDED,
        FullScreenAdFormat.APP_OPEN
})
@Retention(RetentionPolicy.SOURCE)
public @interface FullScreenAdFormat {
    int INTERSTITIAL = 1;
    int REWARDED = 2;
    int APP_OPEN = 3;

}
