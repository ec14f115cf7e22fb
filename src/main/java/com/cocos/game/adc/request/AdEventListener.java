package com.cocos.game.adc.request;

/**
 * 广告展示事件回调
 */
public interface AdEventListener {

    /**
     * 广告展示成功回调
     */
    void onShow();

    /**
     * 广告展示失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onShowFailed(int errorCode, String errorMsg);

    /**
     * 广告点击回调
     */
    void onClick();

    /**
     * 终端用户获取到有效的广告奖励
     */
    void onEarnReward();

    /**
     * 广告关闭回调
     */
    void onClose();
}
