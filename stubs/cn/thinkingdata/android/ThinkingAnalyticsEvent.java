// Stand-in for ThinkingData's special event base class (first, updatable, overwritable events).
package cn.thinkingdata.android;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    final String type;
    final String eventName;
    final JSONObject properties;
    final String eventId;

    ThinkingAnalyticsEvent(String type, String eventName, JSONObject properties, String eventId) {
        this.type = type;
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }
}
