// Stand-in for the Cocos engine's JsbBridgeWrapper, the named-event bridge between script and Java.
// The script side (console, tests) uses dispatchEventToNative and scriptReceiver.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    /** The script: when set, receives every dispatchEventToScript as (eventName, arg or null). */
    public static volatile BiConsumer<String, String> scriptReceiver;

    private static JsbBridgeWrapper instance;
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public void dispatchEventToScript(String eventName, String arg) {
        BiConsumer<String, String> receiver = scriptReceiver;
        if (receiver != null) {
            receiver.accept(eventName, arg);
        }
    }

    public void dispatchEventToScript(String eventName) {
        dispatchEventToScript(eventName, null);
    }

    /** An event from the script: runs its listeners on the calling thread, in registration order. */
    public void dispatchEventToNative(String eventName, String arg) {
        List<OnScriptEventListener> registered;
        synchronized (this) {
            List<OnScriptEventListener> list = listeners.get(eventName);
            registered = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (OnScriptEventListener listener : registered) {
            listener.onScriptEvent(arg);
        }
    }
}
