/*
 * Supplies the names of remote configuration entries; most of them switch to a separate test key
 * when AppUtils.isDebug() reports a debug build.
 */
package com.cocos.game.constants;

import com.cocos.game.util.AppUtils;

public class RemoteConfigKey {

    public static String getCronPushConfig() {
        //远程配置的key，定时push
        return AppUtils.isDebug() ? "CronPushConfig_Test" : "CronPushConfig";
    }

    public static String getAppRemoteConfigKey() {
        return AppUtils.isDebug() ? "RhythmRushConfig_Test" : "RhythmRushConfig";
    }

    public static String getMaxConfig() {
        return AppUtils.isDebug()? "MaxConfig_Test":"MaxConfig";
    }

    /**
     * Unlike most keys here, this one and the log config key are the same in debug and release
     * builds.
     */
    public static String getReduceInters() {
        return "ReduceInters";
    }

    //收集日志远程配置的key
    public static String getGameLogConfig() {
        return "GameLogConfig";
    }


    public static String getRevenueLadder() {
        return AppUtils.isDebug() ? "revenue_ladder_Test" : "revenue_ladder";
    }

}
