/*
 * Source-only string constants naming why an ad load was triggered: at startup, with nothing
 * cached, or after the cache expired.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({EVLAdCondition.INIT, EVLAdCondition.NO_CACHE, EVLAdCondition.CACHE_EXPIRED})
public @interface EVLAdCondition {
    String INIT = "init"; // 初始化
    String NO_CACHE = "no_cache"; // 没有缓存
    String CACHE_EXPIRED = "cache_expired"; // 缓存已过期
}
