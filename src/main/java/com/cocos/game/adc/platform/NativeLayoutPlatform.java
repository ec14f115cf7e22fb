/*
 * Keys into the SparseIntArray given to renderNative: GOOGLE selects GoNativeAd's layout,
 * APPLOVIN_MAX selects ApplovinMaxNativeAd's.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        NativeLayoutPlatform.GOOGLE,
        NativeLayoutPlatform.APPLOVIN_MAX
})
@Retention(RetentionPolicy.SOURCE)
public @interface NativeLayoutPlatform {
    int GOOGLE = 1;
    int APPLOVIN_MAX = 4;

}
