/*
 * Holds the app id, name and pause behaviour parsed from the app object of the mediation config.
 */
package com.cocos.game.adc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 基础配置
 */
public class AppInfo implements Serializable {

    // 应用ID
    private String appId;
    // 应用名称
    private String appName;

    /**
     * Stored inverted from the JSON key notDestroyOnPause.
     */
    private boolean destroyOnPause;

    public static AppInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(jsonObject.optString("appId"));
        appInfo.setAppName(jsonObject.optString("appName"));
        // optBoolean returns false for a missing key, so destroyOnPause defaults to true; only an
        // explicit true turns it off.
        appInfo.setDestroyOnPause(!jsonObject.optBoolean("notDestroyOnPause"));
        return appInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean getDestroyOnPause() { return this.destroyOnPause; }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDestroyOnPause(boolean destroyOnPause){
        this.destroyOnPause=destroyOnPause;
    }
}
