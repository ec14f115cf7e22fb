/*
 * Collects the key/value parameters of one ad analytics event in a map that callers read through
 * getEvtDataMap. An optional request supplies JSON extend data at construction. Setters then add
 * ad, placement, revenue, error and network fields, each overwriting any earlier value under the
 * same key.
 */
package com.cocos.game.adc.track;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class EvtData {
    /**
     * These two key names are exposed as constants, unlike the other keys, which exist only inside
     * their setters.
     */
    public static final String AD_TAICHI_THRESHOLD = "ad_taichi_threshold";
    public static final String AD_TAICHI_REVENUE = "ad_taichi_revenue";

    /**
     * The getter returns this map itself, so later setter calls show up in any map already handed
     * out.
     */
    private final HashMap<String, Object> evtDataMap = new HashMap<>();

    public HashMap<String, Object> getEvtDataMap() {
        return evtDataMap;
    }

    public EvtData() {
        // Delegates with a null request, so no extend_data entry is added.
        this(null);
    }

    /**
     * Fills the seven identity fields known once an ad has rendered: placement, space id and name,
     * and the ad's format, sources and track id.
     */
    public void setAfterRenderParams(@NonNull AdSpace adSpace,
                                     @NonNull AdPlacement placement,
                                     @NonNull UniformAd uniformAd) {
        setAdPlacementID(placement.getPlacementId());
        setAdSpaceId(adSpace.getSpaceId());
        setAdSpaceName(adSpace.getSpaceName());
        setAdFormat(uniformAd.getEVLAdFormat());
        setAdSource(uniformAd.getEVLAdSource());
        setAdMediationSource(uniformAd.getEVLAdMediationSource());
        setAdTrackId(uniformAd.getTrackId());
    }

    public EvtData(MagnetRequest request) {
        String extendData = request != null ? request.getExtendData() : null;
        // Only non-empty strings are parsed; text that is not valid JSON throws inside the try and
        // leaves extend_data out of the map rather than failing construction.
        if (!TextUtils.isEmpty(extendData)) {
            try {
                evtDataMap.put("extend_data", new JSONObject(extendData));
            } catch (Exception e) {
            }
        }
    }

    public void setAdCurrencyCode(String value) {
        evtDataMap.put("ad_currency_code", value);
    }

    public void setAdFormat(String value) {
        evtDataMap.put("ad_format", value);
    }

    public void setAdLoadTime(String value) {
        evtDataMap.put("ad_load_time", value);
    }

    public void setAdMediationSource(String value) {
        evtDataMap.put("ad_mediation_source", value);
    }

    public void setAdPlacementID(String value) {
        evtDataMap.put("ad_placement_id", value);
    }

    public void setAdRevenue(String value) {
        evtDataMap.put("ad_revenue", value);
    }

    public void setAdSource(String value) {
        evtDataMap.put("ad_source", value);
    }

    public void setAdSpaceId(String value) {
        evtDataMap.put("ad_space_id", value);
    }

    public void setAdSpaceName(String value) {
        evtDataMap.put("ad_space_name", value);
    }

    public void setAdTaichiRevenue(String value) {
        evtDataMap.put(AD_TAICHI_REVENUE, value);
    }

    public void setAdTaichiThreshold(String value) {
        evtDataMap.put(AD_TAICHI_THRESHOLD, value);
    }

    public void setAdTrackId(String value) {
        evtDataMap.put("ad_track_id", value);
    }

    /**
     * Stored as an Integer, unlike most fields, which are strings.
     */
    public void setErrorCode(int errorCode) {
        evtDataMap.put("ad_error_code", errorCode);
    }

    public void setErrorUserInfo(String value) {
        evtDataMap.put("ad_error_userInfo", value);
    }

    public void setMCC(int mcc) {
        evtDataMap.put("mcc", mcc);
    }

    public void setPrecisionType(String value) {
        evtDataMap.put("precision_type", value);
    }

    /**
     * Stored as the number 1 or 0 rather than as a boolean.
     */
    public void setVPNStatus(boolean vpnStatus) {
        evtDataMap.put("vpn_status", vpnStatus ? 1 : 0);
    }
}
