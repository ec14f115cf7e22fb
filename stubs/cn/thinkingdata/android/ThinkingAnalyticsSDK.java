// Stand-in for the ThinkingData analytics SDK (2.x): nothing is sent; every track and user_* call
// is kept in `tracked` with the super properties merged in. Super properties and ids are kept in
// preferences, as the SDK keeps them.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    /**
     * Every call, in order: {"#type": "track" | "track_first" | "track_update" | "track_overwrite" |
     * "user_set" | "user_setOnce" | "user_add" | "user_append" | "user_uniqAppend" | "user_unset",
     * "#event_name" (track types), "#event_id" / "#first_check_id" (special events), "properties"}.
     */
    public static final List<JSONObject> tracked = new CopyOnWriteArrayList<>();

    public enum AutoTrackEventType {
        APP_START, APP_END, APP_INSTALL
    }

    private static ThinkingAnalyticsSDK instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final JSONObject superProperties;
    private final Map<String, Long> timedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(Context context, String appId) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("thinkingdata_stand_in_" + appId, Context.MODE_PRIVATE);
        superProperties = parse(prefs.getString("super_properties", "{}"));
    }

    /**
     * This stub keeps a single instance, so a later call with another appId gets the first one and
     * its preferences; the SDK keeps one instance per appId.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(context, appId);
        }
        return instance;
    }

    public synchronized String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public String getDistinctId() {
        return getDeviceId();
    }

    /** The SDK's own super properties object. */
    public synchronized JSONObject getSuperProperties() {
        return superProperties;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, copy(properties));
        saveSuperProperties();
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
        saveSuperProperties();
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = copy(superProperties).keys();
        while (keys.hasNext()) {
            superProperties.remove(keys.next());
        }
        saveSuperProperties();
    }

    /**
     * Only these seven keys are filled, fewer than the SDK's preset properties, which also cover
     * network, screen and time zone; a failed package lookup silently leaves out #app_version.
     */
    public synchronized TDPresetProperties getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("#device_id", getDeviceId());
            preset.put("#os", "Android");
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#manufacturer", Build.MANUFACTURER);
            preset.put("#device_model", Build.MODEL);
            preset.put("#system_language", Locale.getDefault().getLanguage());
            preset.put("#app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException ignored) {
        }
        return new TDPresetProperties(preset);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = copy(superProperties);
        merge(merged, copy(properties));
        Long start = timedEvents.remove(eventName);
        if (start != null) {
            put(merged, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        JSONObject record = record("track", merged);
        put(record, "#event_name", eventName);
        keep(record);
    }

    public synchronized void track(ThinkingAnalyticsEvent event) {
        JSONObject merged = copy(superProperties);
        merge(merged, copy(event.properties));
        JSONObject record = record(event.type, merged);
        put(record, "#event_name", event.eventName);
        if (event instanceof TDFirstEvent) {
            put(record, "#first_check_id", getDeviceId());
        } else {
            put(record, "#event_id", event.eventId);
        }
        keep(record);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public void user_set(JSONObject properties) {
        keep(record("user_set", copy(properties)));
    }

    public void user_setOnce(JSONObject properties) {
        keep(record("user_setOnce", copy(properties)));
    }

    public void user_add(JSONObject properties) {
        keep(record("user_add", copy(properties)));
    }

    public void user_append(JSONObject properties) {
        keep(record("user_append", copy(properties)));
    }

    public void user_uniqAppend(JSONObject properties) {
        keep(record("user_uniqAppend", copy(properties)));
    }

    public void user_unset(String property) {
        JSONObject properties = new JSONObject();
        put(properties, property, 0);
        keep(record("user_unset", properties));
    }

    /** APP_INSTALL is tracked once per install and APP_START at the call; APP_END is not tracked. */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("install_tracked", false)) {
            prefs.edit().putBoolean("install_tracked", true).commit();
            track("ta_app_install", null);
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
    }

    /** Nothing is queued for a server, so there is nothing to send. */
    public void flush() {
        Log.d("ThinkingAnalyticsSDK", "flush: " + tracked.size() + " kept");
    }

    private void saveSuperProperties() {
        prefs.edit().putString("super_properties", superProperties.toString()).commit();
    }

    private static JSONObject record(String type, JSONObject properties) {
        JSONObject record = new JSONObject();
        put(record, "#type", type);
        put(record, "properties", properties);
        return record;
    }

    private static void keep(JSONObject record) {
        tracked.add(record);
        Log.d("ThinkingAnalyticsSDK", record.toString());
    }

    private static void merge(JSONObject into, JSONObject from) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(into, key, from.opt(key));
        }
    }

    private static JSONObject copy(JSONObject object) {
        return object == null ? new JSONObject() : parse(object.toString());
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
