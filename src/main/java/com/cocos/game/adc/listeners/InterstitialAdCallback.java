package com.cocos.game.adc.listeners;

import java.util.HashMap;

/**
 * 插屏广告的回调
 *
 * 所有方法默认空实现
 */
public class InterstitialAdCallback {

    /**
     * 展示广告失败并触发的回调接口
     */
    public void onTriggerFailed() {
    }

    /**
     * 广告展示成功时回调
     */
    public void onAdShow(HashMap<String, Object> extraMap) {
    }

    /**
     * 广告展示失败时回调
     */
    public void onAdShowFailed(HashMap<String, Object> extraMap ) {
    }

    /**
     * 点击广告时回调
     */
    public void onAdClicked(HashMap<String, Object> extraMap) {
    }

    /**
     * 广告关闭时回调
     */
    public void onAdClosed(HashMap<String, Object> extraMap) {
    }
}
