// Stand-in for the Adjust SDK (4.x): nothing is sent; tracked events and ad revenue are kept in
// trackedEvents / trackedAdRevenues and logged. Once onCreate has run, the attribution is that of an organic
// install, with an adid made once per install and kept in preferences.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();
    public static volatile String pushToken;

    private static volatile AdjustAttribution attribution;

    public static synchronized void onCreate(AdjustConfig config) {
        SharedPreferences prefs = config.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).commit();
        }
        AdjustAttribution organic = new AdjustAttribution();
        organic.trackerName = "Organic";
        organic.network = "Organic";
        organic.adid = adid;
        attribution = organic;
    }

    /** Null until onCreate has run. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.d("Adjust", "trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
        Log.d("Adjust", "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency);
    }

    /**
     * Only keeps the token and ignores the context; Adjust sends the push token to its servers.
     */
    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
