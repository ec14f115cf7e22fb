// Stand-in for ThinkingData's first event (counted once per device by the server, by #first_check_id).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super("track_first", eventName, properties, null);
    }
}
