/*
 * Source-only annotation holding the two banner position constants.
 */
package com.cocos.game.adc.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BannerPosition {
    int TOP = 1;
    int BOTTOM = 2;
}
