package com.cocos.game.adc.listeners;

/**
 * sdk 初始化回调接口。
 */
public interface OnInitializationListener {
    /**
     * sdk 初始化结果回调
     */
    void onInitialized(boolean success,String message);
}
