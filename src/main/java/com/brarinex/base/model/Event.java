/*
 * Carries one tracked event and turns it into JSON for upload. Callers fill it through setters.
 * toJson, toOutJson and toAltJson each write a different key set from the same fields, so the
 * method chosen fixes the wire format. Each one catches JSONException and returns whatever was put
 * so far. The event data map becomes a nested object only when it is not null.
 */
package com.brarinex.base.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    /**
     * Unique identifier, written as id, unid or idf depending on the JSON form.
     */
    private String id;
    private String eventId;
    private String category;
    private String group;
    private String trigger;
    private String channel;
    /**
     * Free-form payload; each JSON form copies it into a nested object under its own key, and
     * leaves the key out when the map is null.
     */
    private HashMap<String, Object> data;
    /**
     * Generation time, written as evtTs in toJson and as gen_ts in the other two forms.
     */
    private long timestamp;
    /**
     * Kept with the event, but none of the three JSON forms writes it.
     */
    private int retryCount;
    private int networkStatus;
    private String timezone;
    private long versionCode;
    private String ext;
    // 0 pending, 1 posting (DB column postState); not sent in any JSON form.
    private int postState;
    // "GREEN" marks a real-time event for the priority channels; not stored.
    private String channelType;

    public void setEventData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getEventId() {
        return eventId;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    /**
     * Compact form with only id, evtID, evtTs, evtCat, evtTrigger and evtData; network status,
     * timezone, version, channel and extra are left out. org.json removes a key whose value is
     * null, so unset string fields simply do not appear.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("evtID", eventId);
            object.put("evtTs", timestamp);
            object.put("evtCat", category);
            object.put("evtTrigger", trigger);
            if (data != null) {
                object.put("evtData", new JSONObject(data));
            }
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Fullest form, with snake_case keys. Trigger goes out as sub_cat and extra as evt_ext, so
     * renaming a key here changes what the receiver must parse.
     */
    public JSONObject toOutJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("unid", id);
            object.put("evt_id", eventId);
            object.put("gen_ts", timestamp);
            object.put("cat", category);
            object.put("sub_cat", trigger);
            object.put("network_status", networkStatus);
            object.put("timezone", timezone);
            object.put("app_versioncode", versionCode);
            object.put("app_channel", channel);
            object.put("evt_ext", ext);
            if (data != null) {
                object.put("evt_data", new JSONObject(data));
            }
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Short snake_case form. Unlike toOutJson, it names the id idf, the status evt_network_status
     * and the payload data, and it omits timezone, version, channel and extra.
     */
    public JSONObject toAltJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("idf", id);
            object.put("evt_id", eventId);
            object.put("gen_ts", timestamp);
            object.put("cat", category);
            object.put("sub_cat", trigger);
            object.put("evt_network_status", networkStatus);
            if (data != null) {
                object.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
        }
        return object;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getGroup() {
        return group;
    }

    public void setExtra(String ext) {
        this.ext = ext;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show up in later JSON output.
     */
    public HashMap<String, Object> getEventData() {
        return data;
    }

    public String getExtra() {
        return ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getAppChannel() {
        return channel;
    }

    public long getAppVersionCode() {
        return versionCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTrigger() {
        return trigger;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getPostState() {
        return postState;
    }

    public void setPostState(int postState) {
        this.postState = postState;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}
