/*
 * Bridges analytics calls from game script to the analytics SDK held in
 * AppActivity.sThinkingAnalyticsSDK. setupScriptEventListeners registers one bridge listener per
 * method name and moves each incoming event to the UI thread. There processScriptEvent routes it
 * to a static wrapper that usually parses the JSON payload string through Util and forwards it.
 * Two routes go to Util's senders for other services instead. track adds throttling for
 * console_error events and play-count milestones on game_play_end.
 */
package com.cocos.game.util;

import android.app.Activity;

import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDUpdatableEvent;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridgeWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TaCocosCreatorProxyApi {
    private static final String TAG="TaCocosCreatorProxyApi";


    /**
     * Falls back to the current time when the string is null, empty or fails to parse as
     * "yyyy-MM-dd HH:mm:ss.SSS", so it never returns null.
     */
    static private Date  ccDateFromString(String dateTime ){
        Date date;
        if( dateTime!=null  && dateTime.length()>0 ){
            try {
                date  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).parse(dateTime);
            } catch (Exception e) {
                date = new Date();
            }
        }else{
            date = new Date();
        }
        return date;

    }


    //////////////////////////////////// script event will be processed here ////////////////////////////////

    private static void processScriptEvent(String method, String jsonStr){

        // Method names with no case fall through the switch and are ignored; most cases pass the
        // raw payload string on, and only a few unpack fields here.
        switch (method) {
            case "track": {
                JSONObject obj = Util.stringToJSONObject(jsonStr);
                // optString yields "" for an absent key, so a missing name is tracked as an empty
                // event name rather than stopped by track's null check.
                String eventName = obj.optString("eventName");
                String properties =  obj.optString("properties");
                track(eventName, properties);
                return;
            }
            case "timeEvent": {
                // The whole payload string is used as the event name here, as it is as the
                // property name for unsetSuperProperty and userUnset.
                timeEvent(jsonStr);
                return;
            }
            case "setSuperProperties": {
                setSuperProperties(jsonStr);
                return;
            }
            case "unsetSuperProperty": {
                unsetSuperProperty(jsonStr);
                return;
            }
            case "clearSuperProperties": {
                clearSuperProperties();
                return;
            }
            case "userSet": {
                userSet(jsonStr);
                return;
            }
            case "userSetOnce": {
                userSetOnce(jsonStr);
                return;
            }
            case "userAdd": {
                userAdd(jsonStr);
                return;
            }
            case "userAppend": {
                userAppend(jsonStr);
                return;
            }
            case "userUniqAppend": {
                userUniqAppend(jsonStr);
                return;
            }
            case "userUnset": {
                userUnset(jsonStr);
                return;
            }
            case "flush": {
                flush();
                return;
            }
            case "trackToFirebase": {
                JSONObject obj = Util.stringToJSONObject(jsonStr);
                Util.sendEventToFirebase(obj.optString("eventName"), obj.optString("properties"));
                return;
            }
            case "trackToAdjust": {
                JSONObject obj = Util.stringToJSONObject(jsonStr);
                Util.sendEventToAdjust(obj.optString("eventName"));
                return;
            }
            case "trackUpdate": {
                TaCocosCreatorProxyApi.trackUpdate(jsonStr);
                return;
            }
            case "trackFirstEvent": {
                TaCocosCreatorProxyApi.trackFirstEvent(jsonStr);
                return;
            }
            case "trackOverwrite": {
                TaCocosCreatorProxyApi.trackOverwrite(jsonStr);
                return;
            }

        }
    }

    ///////////////////////////////// register script event here /////////////////////////////////////
    public static void setupScriptEventListeners(  Activity caller) {

        // Every name here has a matching case in processScriptEvent; a name added here without a
        // case would be dropped silently there.
        String  methods[ ] = {
                "track",
                "trackToAdjust",
                "trackToFirebase",
                "trackUpdate",
                "trackFirstEvent",
                "trackOverwrite",
                "timeEvent",
                "setSuperProperties",
                "unsetSuperProperty",
                "clearSuperProperties",
                "userSet",
                "userSetOnce",
                "userAdd",
                "userAppend",
                "userUniqAppend",
                "userUnset",
                "flush",
        };

        for (String method : methods) {
            // The listener name is the class name plus the method, for example
            // "TaCocosCreatorProxyApitrack", and runOnUiThread makes processScriptEvent run on the
            // UI thread.
            JsbBridgeWrapper.getInstance().addScriptEventListener("TaCocosCreatorProxyApi"+method,
                    (data) -> caller.runOnUiThread(
                            () -> TaCocosCreatorProxyApi.processScriptEvent(method, data)));
        }
    }

/////////////////////////////////////////Our development interfaces/////////////////////////////////////////////////
   public static void track(String eventName,String properties){
        // A null name is dropped before any tracking or play counting.
        if (eventName==null)return;
        // Throttled through ThrottleAndDebounce's single global timestamp: a call more than 60,000
        // ms after the last accepted one is sent, and any other is dropped, not queued. For
        // example, errors at 0 s and 30 s send one event, and one at 61 s is sent again.
        if (eventName.equals("console_error")){
            ThrottleAndDebounce.throttle(new Runnable() {
                @Override
                public void run() {
                    AppActivity.sThinkingAnalyticsSDK.track(eventName, Util.stringToJSONObject(properties));
                }
            },60*1000); //60s over error event
        }else {
            AppActivity.sThinkingAnalyticsSDK.track(eventName, Util.stringToJSONObject(properties));
        }
        //Game complete event for Adjust
        if (eventName.equals("game_play_end")){
            if (  Util.isFirstDayActive() ) {
                int playCount = Util.getAndIncreasePlayCount();
                if (playCount == 5) {
                    Util.sendEventToAdjust("1cio0f");
                } else if (playCount == 12) {
                    Util.sendEventToAdjust("bsmoiv");
                }
            }else{
                //非首日活跃  游戏次数重置
                Util.resetPlayCount();
            }

        }

    }

    /**
     * Receives a bare event name, not JSON.
     */
    public static void timeEvent(String eventName){
        AppActivity.sThinkingAnalyticsSDK.timeEvent(eventName);
    }
    public static void setSuperProperties(String properties){
        AppActivity.sThinkingAnalyticsSDK.setSuperProperties(Util.stringToJSONObject(properties));
    }
    public static void unsetSuperProperty(String superPropertyName){
        AppActivity.sThinkingAnalyticsSDK.unsetSuperProperty(superPropertyName);
    }
    public static void clearSuperProperties(){
        AppActivity.sThinkingAnalyticsSDK.clearSuperProperties();
    }

    /**
     * This and the user wrappers below parse the payload into a JSONObject before forwarding;
     * userUnset instead passes its string unchanged.
     */
    public static void userSet(String properties){
        AppActivity.sThinkingAnalyticsSDK.user_set(Util.stringToJSONObject(properties));
    }

    public static void userSetOnce(String properties){
        AppActivity.sThinkingAnalyticsSDK.user_setOnce(Util.stringToJSONObject(properties));
    }
    public static void userAdd(String properties){
        AppActivity.sThinkingAnalyticsSDK.user_add(Util.stringToJSONObject(properties));
    }

    public static void userAppend(String properties){
        AppActivity.sThinkingAnalyticsSDK.user_append(Util.stringToJSONObject(properties));
    }
    public static void userUniqAppend(String properties){
        AppActivity.sThinkingAnalyticsSDK.user_uniqAppend(Util.stringToJSONObject(properties));
    }
    public static void userUnset(String  properties){
        AppActivity.sThinkingAnalyticsSDK.user_unset(properties);
    }

    public static void flush(){
        AppActivity.sThinkingAnalyticsSDK.flush();
    }

    ////////////////////////////////////////////// overwrite and update events //////////////////////////////
    public static void trackOverwrite(String jsonStr){
        // The payload carries eventName, eventId and properties. Missing strings become "", and a
        // missing or non-object properties value becomes null.
        JSONObject obj = Util.stringToJSONObject(jsonStr);
        String eventName = obj.optString("eventName");
        String eventId = obj.optString("eventId");
        JSONObject properties = obj.optJSONObject("properties");
        TDOverWritableEvent event = new TDOverWritableEvent(eventName, properties, eventId);
        AppActivity.sThinkingAnalyticsSDK.track(event);
    }
    /**
     * Same payload shape as trackOverwrite, but builds an updatable event.
     */
    public static void trackUpdate(String jsonStr){
        JSONObject obj = Util.stringToJSONObject(jsonStr);
        String eventName = obj.optString("eventName");
        String eventId = obj.optString("eventId");
        JSONObject properties = obj.optJSONObject("properties");
        TDUpdatableEvent event = new TDUpdatableEvent(eventName, properties, eventId);
        AppActivity.sThinkingAnalyticsSDK.track(event);
    }
    /**
     * No eventId is read here, only eventName and properties.
     */
    public static void trackFirstEvent(String jsonStr){
        JSONObject obj = Util.stringToJSONObject(jsonStr);
        String eventName = obj.optString("eventName");
        JSONObject properties = obj.optJSONObject("properties");
        TDFirstEvent event = new TDFirstEvent(eventName, properties);
        AppActivity.sThinkingAnalyticsSDK.track(event);
    }

    //////////////////////////////////////////////// test //////////////////////////

  public static int sum( int a){
        // Adds a fixed 2, so sum(3) returns 5; the two-argument overload adds its operands.
        return a+2;
    }

    public static int sum( int a, int b){
        return a+b;
    }


}
