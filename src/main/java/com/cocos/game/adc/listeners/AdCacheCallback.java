package com.cocos.game.adc.listeners;

import com.cocos.game.adc.platform.UniformAd;

/**
 * 广告缓存回调
 */
public abstract class AdCacheCallback {

    /**
     * 广告缓存的回调，可能包含成功，有可能包含失败
     * @param success  true--表示成功，false--表示失败
     */
    public abstract void onCacheProcessFinished(boolean success, UniformAd uniformAd, int code, String message);

}
