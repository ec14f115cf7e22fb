/*
 * A notification payload that keeps every field as a string in one map, under fixed keys used by
 * its getters and setters. It travels between components as a Parcelable by writing and reading
 * that whole map. It also decides whether the running app version is in range, and packs the
 * activity fields into JSON for script code.
 */
package com.cocos.game.fcm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.util.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMData implements Parcelable {
    /**
     * Source-only annotation grouping the string codes for the activityType field;
     * isSilentFCMMessage checks the SILENT code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
        String HOME = "1";
        String Activity = "2";
        String SONG = "3";
        String SKIN = "4";
        String SILENT = "-1";
    }

    /**
     * String codes for the imageType field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
        String TEXT = "1";
        String SMALL_IMAGE = "2";
        String LARGE_IMAGE = "3";
    }

    /**
     * Backing store for all fields. A key never set reads as null.
     */
    private final Map<String, String> dataMap;

    public FCMData() {
        this.dataMap = new HashMap<>();
    }

    /**
     * Uses the caller's map itself, so later changes to that map show in this object.
     */
    public FCMData(@NonNull Map<String, String> data) {
        this.dataMap = data;
    }

    /**
     * Reads back the map that writeToParcel wrote.
     */
    protected FCMData(Parcel in) {
        this.dataMap = new HashMap<>();
        in.readMap(dataMap, this.getClass().getClassLoader());
    }

    public String getFcmId() {
        return dataMap.get("fcmId");
    }

    public void setFcmId(String fcmId) {
        this.dataMap.put("fcmId", fcmId);
    }

    public String getTitle() {
        return dataMap.get("title");
    }

    public void setTitle(String title) {
        this.dataMap.put("title", title);
    }

    public String getBody() {
        return dataMap.get("body");
    }

    public void setBody(String body) {
        this.dataMap.put("body", body);
    }

    public String getImage() {
        return dataMap.get("image");
    }

    public void setImage(String image) {
        this.dataMap.put("image", image);
    }

    public String getButton() {
        return dataMap.get("button");
    }

    public void setButton(String button) {
        this.dataMap.put("button", button);
    }

    public void setMinVersionCode(int minVersionCode) {
        this.dataMap.put("minVersionCode", String.valueOf(minVersionCode));
    }

    /**
     * A missing or non-numeric value gives 0, which isSupportVersion treats as no lower bound.
     */
    public int getMinVersionCode() {
        String minVersionCode = dataMap.get("minVersionCode");
        if (!TextUtils.isEmpty(minVersionCode)) {
            try {
                return Integer.parseInt(minVersionCode);
            } catch (Exception ignore) {
                return 0;
            }
        }
        return 0;
    }

    public void setMaxVersionCode(int maxVersionCode) {
        this.dataMap.put("maxVersionCode", String.valueOf(maxVersionCode));
    }

    public int getMaxVersionCode() {
        String maxVersionCode = dataMap.get("maxVersionCode");
        if (!TextUtils.isEmpty(maxVersionCode)) {
            try {
                return Integer.parseInt(maxVersionCode);
            } catch (Exception ignore) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Example: with min 1 and max 20, app version 15 passes and 25 fails. A max of 0 or less
     * removes the upper bound.
     */
    public boolean isSupportVersion() {
        final int minVersionCode = getMinVersionCode();
        final int maxVersionCode = getMaxVersionCode();
        return AppUtils.getVersionCode() >= minVersionCode && (maxVersionCode <= 0 || AppUtils.getVersionCode() <= maxVersionCode);
    }

    /**
     * Comparing from the constant side makes a missing activity type return false instead of
     * throwing.
     */
    public boolean isSilentFCMMessage() {
        return ActivityType.SILENT.equals(getActivityType());
    }

    public String getReportExt() {
        return dataMap.get("reportExt");
    }

    public void setReportExt(String reportExt) {
        this.dataMap.put("reportExt", reportExt);
    }

    public String getActivityType() {
        return dataMap.get("activityType");
    }

    public void setActivityType(String activityType) {
        this.dataMap.put("activityType", activityType);
    }

    public String getActivityId() {
        return dataMap.get("activityId");
    }

    public void setActivityId(String activityId) {
        this.dataMap.put("activityId", activityId);
    }

    public String getSongId() {
        return dataMap.get("songId");
    }

    public void setSongId(String songId) {
        this.dataMap.put("songId", songId);
    }

    public String getSkinId() {
        return dataMap.get("skinId");
    }

    public void setSkinId(String skinId) {
        this.dataMap.put("skinId", skinId);
    }

    public String getImageType() {
        return dataMap.get("imageType");
    }

    public void setImageType(String imageType) {
        this.dataMap.put("imageType", imageType);
    }

    public String getLinkData() {
        return dataMap.get("linkData");
    }

    public void setLinkData(String linkData) {
        this.dataMap.put("linkData", linkData);
    }

    /**
     * putOpt skips null values, so unset fields are left out: if only songId "8" is set, the
     * result is {"songId":"8"}.
     */
    public String generateCocosScriptArgs() {
        JSONObject args = new JSONObject();
        try {
            args.putOpt("activityId", getActivityId());
            args.putOpt("activityType", getActivityType());
            args.putOpt("songId", getSongId());
            args.putOpt("skinId", getSkinId());
        } catch (JSONException ignore) {

        }
        return args.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return dataMap.toString();
    }

    /**
     * Delay in seconds before a delayed notice is posted, as ClientNotificationHelper reads it.
     */
    public String getPushDelayTime() {
        return dataMap.get("pushDelayTime");
    }

    public void setPushDelayTime(String pushDelayTime) {
        this.dataMap.put("pushDelayTime", pushDelayTime);
    }

    /**
     * Minutes since midnight; for example, 720 is 12:00.
     */
    public String getTriggerTime() {
        return dataMap.get("triggerTime");
    }

    public void setTriggerTime(String triggerTime) {
        this.dataMap.put("triggerTime", triggerTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The whole map is the parcel payload, matching the readMap in the Parcel constructor.
        dest.writeMap(dataMap);
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Creator<FCMData> CREATOR = new Creator<FCMData>() {
        @Override
        public FCMData createFromParcel(Parcel in) {
            return new FCMData(in);
        }

        @Override
        public FCMData[] newArray(int size) {
            return new FCMData[size];
        }
    };

    /**
     * Only in a debug build, shows a sample notification with every field set. The id is a random
     * int and can be negative.
     */
    public static void testFCMNotification() {
        if (AppUtils.isDebug()) {
            FCMData fcmData = new FCMData();
            fcmData.setFcmId("" + new Random().nextInt());
            fcmData.setActivityType(ActivityType.HOME);
            fcmData.setSongId("8888");
            fcmData.setSkinId("123");
            fcmData.setActivityId("222");
            fcmData.setImageType(ImageType.LARGE_IMAGE);
            fcmData.setTitle("Test title");
            fcmData.setBody("Test body content.Test body1112222233333444444444445555555555555");
            fcmData.setImage("https://testsource.example/test_group10/M00/11/22/37778e4cd8ea404dba522e58658b4ff8.jpg");
            fcmData.setButton("Play");
            fcmData.setMinVersionCode(1);
            fcmData.setMaxVersionCode(20);
            fcmData.setReportExt("xxxxx");
            FCMNotification.showFCMNotification(fcmData);
        }
    }
}
