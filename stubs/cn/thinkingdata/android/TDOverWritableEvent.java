// Stand-in for ThinkingData's overwritable event (replaces the event with the same #event_id).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super("track_overwrite", eventName, properties, eventId);
    }
}
