// Stand-in for ThinkingData's updatable event (updates the event with the same #event_id).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super("track_update", eventName, properties, eventId);
    }
}
