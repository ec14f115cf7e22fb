// Stand-in for Firebase Remote Config: defaults from the XML resource, the values the server holds
// (set by updateFromServer), fetched and active values; a getter gives active, else default.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private final List<ConfigUpdateListener> updateListeners = new ArrayList<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>... from the app's resources. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        defaults.clear();
        // The real SDK gets the application from its init provider.
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (type == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (type == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "error while parsing the defaults XML " + resourceId, e);
        }
        return Tasks.forResult(null);
    }

    /** Fetches the server's values and makes them active; true when that changed the active values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        // Always reads the server now; the real SDK serves cached values within the settings'
        // minimum fetch interval.
        boolean changed = !server.equals(active);
        active = new HashMap<>(server);
        fetched = null;
        return Tasks.forResult(changed);
    }

    /** Makes the last fetched values active; false when nothing was fetched since the last activation. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        // Listeners stay for good; the real method returns a registration that can remove one.
        updateListeners.add(listener);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }

    /**
     * A real-time update from the server (console, tests): the values join the server's config and
     * are fetched; the update listeners get the keys that differ from the active values on the main
     * thread, and the values become active when the app calls activate().
     */
    public void updateFromServer(Map<String, String> values) {
        Set<String> changed = new HashSet<>();
        List<ConfigUpdateListener> listeners;
        synchronized (this) {
            server.putAll(values);
            for (Map.Entry<String, String> entry : server.entrySet()) {
                if (!entry.getValue().equals(active.get(entry.getKey()))) {
                    changed.add(entry.getKey());
                }
            }
            fetched = new HashMap<>(server);
            listeners = new ArrayList<>(updateListeners);
        }
        if (changed.isEmpty()) {
            return;
        }
        ConfigUpdate update = new ConfigUpdate(changed);
        Handler main = new Handler(Looper.getMainLooper());
        for (ConfigUpdateListener listener : listeners) {
            main.post(() -> listener.onUpdate(update));
        }
    }
}
