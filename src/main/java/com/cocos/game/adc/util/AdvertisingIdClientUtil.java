/*
 * Holds the Google advertising ID and the limit-ad-tracking flag. initGAID restores the last
 * values saved in preferences. refreshGoogleAdvertisingId asks Google Play services for current
 * values, then writes them back to MagCoreConfig and preferences. The getters return whatever the
 * latest of these steps left.
 */
package com.cocos.game.adc.util;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.game.adc.AppThread;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.PreferencesHelper;

public class AdvertisingIdClientUtil {

    private static final String LAT = "lat";
    private static final String GAID = "gaid";
    /**
     * -1 until initGAID reads a saved value or a refresh succeeds.
     */
    private static int isLimitAdTracking = -1;
    private static String curGaid = null;

    public static void initGAID() {
        isLimitAdTracking = PreferencesHelper.getInt(LAT, -1);
        // A gaid already present in MagCoreConfig is kept; the saved value only fills an empty
        // one.
        if (AppThread.getMainContext() != null && TextUtils.isEmpty(MagCoreConfig.gaid)) {
            String gaid = PreferencesHelper.getString(GAID, "");
            MagCoreConfig.gaid = gaid;
        }
    }

    public static void refreshGoogleAdvertisingId(Context context) {
        if (context == null) {
            return;
        }
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Without Play services, nothing changes and earlier values remain.
        if (availability != ConnectionResult.SUCCESS) {
            // Google Play services is unavailable
            return;
        }
        AdvertisingIdClient.Info advertisingIdInfo;
        try {
            // AdvertisingIdClient blocks and refuses the main thread. Any exception from it is
            // swallowed, so the earlier id and flag stay as they were.
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // The id is published and persisted only when tracking is not limited and the id is
            // non-empty, while curGaid below records whatever id came back.
            if (!advertisingIdInfo.isLimitAdTrackingEnabled() &&
                    !TextUtils.isEmpty(advertisingIdInfo.getId())) {
                MagCoreConfig.gaid = advertisingIdInfo.getId();
                PreferencesHelper.putString(GAID, advertisingIdInfo.getId());
            }
            curGaid = advertisingIdInfo.getId();
            isLimitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled() ? 1 : 0;    //0是未禁止广告追踪，1是禁止了广告追踪
            PreferencesHelper.putInt(LAT, isLimitAdTracking);
        } catch (Exception ignore) {
        }
    }

    public static String getCurGaid() {
        return curGaid;
    }

    public static int getIsLimitAdTracking() {
        return isLimitAdTracking;
    }
}
