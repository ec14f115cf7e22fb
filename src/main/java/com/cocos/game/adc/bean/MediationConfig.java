/*
 * Parses the whole mediation configuration string into app info, a TaichiThresholdCPA section, the
 * H5 render URL and a map from spaceId to AdSpace. The public fromJson(String) builds the
 * top-level object and hands the spaces array to the private fromJson(JSONArray), which parses
 * each AdSpace.
 */
package com.cocos.game.adc.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.tachi.TaichiThresholdCPA;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfig implements Serializable {

    @NonNull
    private Map<String, AdSpace> adSpaceMap = new HashMap<>();

    /**
     * Never returns null: empty input, or text the JSONObject constructor rejects, leaves an
     * instance whose space map is empty and whose other fields are null.
     */
    @NonNull
    public static MediationConfig fromJson(String jsonString) {
        MediationConfig mediationConfig = new MediationConfig();
        if (TextUtils.isEmpty(jsonString)) {
            return mediationConfig;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            mediationConfig.setApp(AppInfo.fromJson(jsonObject.optJSONObject("app")));
            mediationConfig.setTaichiThresholdCPA(TaichiThresholdCPA.fromJson(jsonObject.optJSONObject("taichiThresholdCPA")));
            // Adds into the map created at field initialisation instead of replacing it.
            mediationConfig.getAdSpaceMap().putAll(MediationConfig.fromJson(jsonObject.optJSONArray("spaces")));
            // A missing h5RenderAdUrl key gives an empty string, not null.
            mediationConfig.setH5RenderAdUrl(jsonObject.optString("h5RenderAdUrl"));
        } catch (JSONException ignore) {
        }
        return mediationConfig;
    }

    private static Map<String, AdSpace> fromJson(JSONArray jsonArray) {
        if (jsonArray == null){
            return new HashMap<>();
        }
        final int length = jsonArray.length();
        Map<String, AdSpace> result = new HashMap<>();
        for (int i = 0; i < length; i++) {
            final AdSpace adSpace = AdSpace.fromJson(jsonArray.optJSONObject(i));
            if (adSpace != null) {
                // Spaces are keyed by spaceId, so a later entry with the same id replaces an
                // earlier one, and entries without an id share the empty-string key.
                result.put(adSpace.getSpaceId(), adSpace);
            }
        }
        return result;
    }

    /**
     * 广告id 到广告对象的映射
     */
    @NonNull
    public Map<String, AdSpace> getAdSpaceMap() {
        return adSpaceMap;
    }

    private AppInfo app;

    private TaichiThresholdCPA taichiThresholdCPA;

    // H5 渲染广告所使用的地址
    private String h5RenderAdUrl;

    public AppInfo getApp() {
        return app;
    }

    /**
     * Null when the config had no app object.
     */
    public String getAppName() {
        return app != null ? app.getAppName() : null;
    }

    public String getH5RenderAdUrl() {
        return h5RenderAdUrl;
    }

    public TaichiThresholdCPA getTaichiThresholdCPA() {
        return taichiThresholdCPA;
    }

    public void setAdSpaceMap(Map<String, AdSpace> adSpaceMap) {
        this.adSpaceMap = adSpaceMap;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public void setH5RenderAdUrl(String h5RenderAdUrl) {
        this.h5RenderAdUrl = h5RenderAdUrl;
    }

    public void setTaichiThresholdCPA(TaichiThresholdCPA taichiThresholdCPA) {
        this.taichiThresholdCPA = taichiThresholdCPA;
    }
}
