package com.cocos.game.adc.process;

import com.cocos.game.adc.request.AdResponse;

/**
 * 广告请求结果回调
 */
public interface AdCallback {
    /**
     * 广告请求成功
     *
     * @param response 广告对象
     */
    void onSuccess(AdResponse response);

    /**
     * 广告请求失败
     */
    void onFail();
}
