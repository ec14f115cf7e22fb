/*
 * Reward ad callback where only onRewardEarned must be implemented; the trigger failure, show,
 * show failure, click and close hooks default to empty bodies that subclasses may override.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

public abstract class RewardEarnedCallback {
    /**
     * 当前奖励是否已领取
     * @param rewardEarned true:已领取  false:未领取
     */
    public abstract void onRewardEarned(boolean rewardEarned);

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
     * 广告点击时回调
     */
    public void onAdClicked(HashMap<String, Object> extraMap) {
    }

    /**
     * 广告关闭时回调
     */
    public void onAdClosed(HashMap<String, Object> extraMap) {
    }
}
