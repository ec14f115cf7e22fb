/*
 * Builds an Event from an action, category, label and property map and passes it, with a lite
 * flag, to EventTracker. The full form moves an "evt_ext" string out of the map into the event's
 * extra and adds timezone, version code, channel and network status. The lite form adds only
 * network state: a "networkState" Y/N map entry when initMode is 0, or the event's network status
 * otherwise. Real-time events get channel type GREEN.
 */
package com.brarinex.base.tracker;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.model.Event;
import com.brarinex.base.tracker.util.TrackerType;
import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.NetworkUtil;
import com.brarinex.base.util.RequestParamsUtil;

import java.util.HashMap;

public class EventParamsTracker {

    /**
     * 根据配置决定是否采用简版参数上报
     */
    public static void track(final String action, final String category, final String label,
                             final HashMap<String, Object> properties, boolean isRealTime) {

        // Lite parameters are used exactly when no tracker type is set.
        track(action, category, label, properties, isRealTime, AppConfig.trackerType == TrackerType.NONE);
    }

    /**
     * 上传指定参数类型事件
     *
     * @param action     事件名称
     * @param category   事件类型
     * @param label      事件标签
     * @param properties 事件附带内容
     * @param isRealTime 是否实时上报 true：实时上报  false:非实时上报
     * @param lite       是否采用简版参数 true：简版参数  false:正常参数
     */
    public static void track(final String action, final String category, final String label,
                             final HashMap<String, Object> properties, boolean isRealTime, boolean lite) {
        // pp is the caller's own map when one is given, so the evt_ext removal and the
        // networkState put below change that map as well.
        HashMap<String, Object> pp = properties;

        if (pp == null) {
            pp = new HashMap<>();
        }
        Event event = new Event();

        // Example: properties {evt_ext:"abc", k:1} with lite false gives extra "abc" and event
        // data {k:1}. A non-string evt_ext is still removed, but extra becomes null.
        if (!lite) {
            Object extrs = pp.remove("evt_ext");

            event.setTimezone(RequestParamsUtil.getTimezoneId());//时区
            event.setVersionCode(AppCommonUtil.getAppVersionCode());//版本号
            event.setChannel(MagCoreConfig.channel);//渠道
            event.setNetworkStatus(NetworkUtil.getNetworkStatus());//网络状态
            event.setExtra(extrs instanceof String ? (String) extrs : null);//上报属性
        }else {
            if (AppConfig.initMode == 0) {
                pp.put("networkState", NetworkUtil.isNetworkAvailable() ?"Y":"N");
            }else {
                event.setNetworkStatus(NetworkUtil.getNetworkStatus());//网络状态
            }
        }

        event.setEventId(action);
        event.setCategory(category);
        event.setTrigger(label);
        event.setEventData(pp);

        /**
         *  true：实时上报 false:非实时上报
         */
        if (isRealTime) {
            // When isRealTime is false the channel type is not touched here.
            event.setChannelType("GREEN");
        }

        EventTracker.getInstance().track(event, lite);
    }
}
