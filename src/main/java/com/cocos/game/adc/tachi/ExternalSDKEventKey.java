/*
 * Holds the event names passed to the track listener; the template's $ is replaced by a tier
 * percentage before use.
 */
package com.cocos.game.adc.tachi;

// 外部SDK上报的事件名
public class ExternalSDKEventKey {
    public static final String MAG_IMPRESS_REVENUE = "MAG_IMPRESS_REVENUE";
    public static final String MAG_TOTAL_REVENUE001 = "MAG_TOTAL_REVENUE001";

    // 一日广告收入占比事件，$ 替换为 10、20、30、40、50，总计5个事件
    public static final String AD_LTV1day_Top$Percent = "MAG_LTV1day_Top$Percent";
}
