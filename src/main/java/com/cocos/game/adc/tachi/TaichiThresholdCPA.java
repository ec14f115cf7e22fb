/*
 * Holds the five one-day revenue thresholds for the 10% to 50% tiers as decimal text. fromJson and
 * toJson read and write them under keys named after the fields. GoAdPaidEventManager reads them
 * through the getters and parses each one to a double, using 0 when parsing fails.
 */
package com.cocos.game.adc.tachi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 一日CPA:广告总收入分布占比下，对应的广告总收入，包含字段为后台配置的阈值
 * 对应占比的字段，包括：
 * adLTVOneDayTop50Percent: 占比50%，对应的一日广告收入,为double类型数字，eg:2.5
 * adLTVOneDayTop40Percent: 占比40%，对应的一日广告收入
 * adLTVOneDayTop30Percent: 占比30%，对应的一日广告收入
 * adLTVOneDayTop20Percent: 占比20%，对应的一日广告收入
 * adLTVOneDayTop10Percent: 占比10%，对应的一日广告收入
 */
public class TaichiThresholdCPA {
    /**
     * Each field holds unvalidated text. It is parsed only when the thresholds are compared, not
     * when it is set.
     */
    private String adLTVOneDayTop10Percent;
    private String adLTVOneDayTop20Percent;
    private String adLTVOneDayTop30Percent;
    private String adLTVOneDayTop40Percent;
    private String adLTVOneDayTop50Percent;

    public static TaichiThresholdCPA fromJson(JSONObject recordObj) {
        if (recordObj == null) {
            return null;
        }
        TaichiThresholdCPA object = new TaichiThresholdCPA();
        object.setAdLTVOneDayTop10Percent(recordObj.optString("adLTVOneDayTop10Percent"));
        object.setAdLTVOneDayTop20Percent(recordObj.optString("adLTVOneDayTop20Percent"));
        object.setAdLTVOneDayTop30Percent(recordObj.optString("adLTVOneDayTop30Percent"));
        object.setAdLTVOneDayTop40Percent(recordObj.optString("adLTVOneDayTop40Percent"));
        object.setAdLTVOneDayTop50Percent(recordObj.optString("adLTVOneDayTop50Percent"));
        return object;
    }

    /**
     * Writes the same five keys that fromJson reads, so the string round-trips through it. A
     * JSONException is ignored, and whatever was put so far is still returned.
     */
    public String toJson() {
        JSONObject recordJson = new JSONObject();
        try {
            recordJson.put("adLTVOneDayTop10Percent", adLTVOneDayTop10Percent);
            recordJson.put("adLTVOneDayTop20Percent", adLTVOneDayTop20Percent);
            recordJson.put("adLTVOneDayTop30Percent", adLTVOneDayTop30Percent);
            recordJson.put("adLTVOneDayTop40Percent", adLTVOneDayTop40Percent);
            recordJson.put("adLTVOneDayTop50Percent", adLTVOneDayTop50Percent);
        } catch (JSONException e) {
        }
        return recordJson.toString();
    }

    public String getAdLTVOneDayTop10Percent() {
        return adLTVOneDayTop10Percent;
    }

    public String getAdLTVOneDayTop20Percent() {
        return adLTVOneDayTop20Percent;
    }

    public String getAdLTVOneDayTop30Percent() {
        return adLTVOneDayTop30Percent;
    }

    public String getAdLTVOneDayTop40Percent() {
        return adLTVOneDayTop40Percent;
    }

    public String getAdLTVOneDayTop50Percent() {
        return adLTVOneDayTop50Percent;
    }

    public void setAdLTVOneDayTop10Percent(String adLTVOneDayTop10Percent) {
        this.adLTVOneDayTop10Percent = adLTVOneDayTop10Percent;
    }

    public void setAdLTVOneDayTop20Percent(String adLTVOneDayTop20Percent) {
        this.adLTVOneDayTop20Percent = adLTVOneDayTop20Percent;
    }

    public void setAdLTVOneDayTop30Percent(String adLTVOneDayTop30Percent) {
        this.adLTVOneDayTop30Percent = adLTVOneDayTop30Percent;
    }

    public void setAdLTVOneDayTop40Percent(String adLTVOneDayTop40Percent) {
        this.adLTVOneDayTop40Percent = adLTVOneDayTop40Percent;
    }

    public void setAdLTVOneDayTop50Percent(String adLTVOneDayTop50Percent) {
        this.adLTVOneDayTop50Percent = adLTVOneDayTop50Percent;
    }
}
