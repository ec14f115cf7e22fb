/*
 * Turns each paid-impression callback, from AppLovin MAX or a Google AdValue, into three kinds of
 * tracking: the single impression's revenue, a running total that fires MAG_TOTAL_REVENUE001 once
 * it reaches 0.01, and five one-day tier events that fire when the day's revenue crosses
 * configured thresholds. Both entry points round to 7 decimals and then call reportTotalAdRevenue
 * before reportEventByThresholdCPA inside one try, so an exception in an earlier step skips the
 * later ones. Running sums, reported marks, tier flags and the day-start time all live in
 * PreferencesHelper, and evtIDMap only caches day-start times in memory. Events leave through
 * AdcManager's track listener and are dropped when none is set.
 */
package com.cocos.game.adc.tachi;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinMAXAd;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.track.EvtData;
import com.google.android.gms.ads.AdValue;
import com.brarinex.base.util.PreferencesHelper;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;

public class GoAdPaidEventManager {
    private static final String TAG = "GoAdPaidEventManager";
    private static final String CURRENT_REPORT_REVENUE = "current_report_revenue";
    private static final String AD_ONEDAY_REVENUE = "ad_oneday_Revenue";
    private static final String ONEDAY_CPA = "oneDayCPA";
    private static final String DEFAULT_VALUE = "0";
    private static final int MAX_DECIMAL_LENGHT = 7;
    private static final String AD_REVENUE = "adRevenue";
    private static final double TOTAL_AD_REVENUE_001 = 0.01;
    // 事件ID对应的记录时间缓存
    private static ConcurrentHashMap<String, Long> evtIDMap;

    /**
     * Checks the in-memory cache first and falls back to preferences, caching a hit from there. A
     * missing preference reads as 0L, the epoch, which is never today, so the very first call
     * counts as a new day.
     */
    private static boolean isToDay(String eventID) {
        if (evtIDMap != null && evtIDMap.containsKey(eventID) && DateUtils.isToday(evtIDMap.get(eventID))) {
            return true;
        }
        long eventTime = PreferencesHelper.getLong(eventID, 0L);
        if (DateUtils.isToday(eventTime)) {
            putEvtIDMap(eventID, eventTime);
            return true;
        }
        return false;
    }

    public static void onMaxAdRevenuePaid(ApplovinMAXAd adParam, MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        try {
            // BigDecimal.valueOf starts from the double's shortest decimal text, and rounding to 7
            // places half-up then strips zeros; for example 0.00123456789 becomes 0.0012346.
            BigDecimal revenue = BigDecimal.valueOf(maxAd.getRevenue())
                    .setScale(MAX_DECIMAL_LENGHT, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros();
            //上报当前收入的金额
            AdEvlUtils.adImpressionRevenue(adParam.getRawAdSpace(), adParam.getAdPlacement(), adParam, revenue.toPlainString(), null, -1);
            //上报累计收入到多少的事件
            reportTotalAdRevenue(revenue.doubleValue());
            //一日广告收入占比，占比值为10%，20%，30%，40%，50%，总计上报5个事件
            reportEventByThresholdCPA(revenue.doubleValue());
        } catch (Exception e) {
        }
    }

    public static void onPaidEventImpl(GoAd adParam, @NonNull AdValue adValue) {
        try {
            // Converts micros to currency units, for example 12345 micros gives 0.012345.
            double valueMicros = adValue.getValueMicros() / 1E06;
            // new BigDecimal(double) keeps the full binary expansion, so the 7-place rounding is
            // what trims 0.012345 back to that text.
            BigDecimal currentDecimal = new BigDecimal(valueMicros)
                    .setScale(MAX_DECIMAL_LENGHT, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros();
            //上报单次展示的收益
            AdEvlUtils.adImpressionRevenue(adParam.getRawAdSpace(), adParam.getAdPlacement(), adParam, currentDecimal.toPlainString(),
                    adValue.getCurrencyCode(), adValue.getPrecisionType());
            //上报累计收入到多少的事件
            reportTotalAdRevenue(currentDecimal.doubleValue());
            //一日广告收入占比，占比值为10%，20%，30%，40%，50%，总计上报5个事件
            reportEventByThresholdCPA(currentDecimal.doubleValue());
        } catch (Exception e) {
        }
    }

    /**
     * The map is created lazily on the first put; entries mirror the longs saved in preferences.
     */
    private static void putEvtIDMap(String eventID, long dateLong) {
        if (evtIDMap == null) {
            evtIDMap = new ConcurrentHashMap<>();
        }
        evtIDMap.put(eventID, dateLong);
    }

    /**
     * Sends the day total or running total together with the threshold it crossed, both as text;
     * nothing is sent or queued when no listener is registered.
     */
    private static void reportEvent(String eventID, String adTaichiRevenue, String adTaichiThreshold) {
        EvtData evtData = new EvtData();
        evtData.setAdTaichiRevenue(adTaichiRevenue);
        evtData.setAdTaichiThreshold(adTaichiThreshold);
        OnThunderTrackListener listener = AdcManager.getInstance().getOnThunderTrackListener();
        if (listener != null) {
            listener.onTrack(eventID, evtData.getEvtDataMap());
        }
    }

    //判断累计一日的收入，是否达到预定义的阈值，达到即上报太极打点
    public static void reportEventByThresholdCPA(double currentDecimal) {
        //判断是否为第二天
        double oneDayAdRevenue;
        // The first call on a new day stamps the day start and clears the day total, the last
        // reported total and all five tier flags, so every tier can fire again that day.
        if (!isToDay(ONEDAY_CPA)) {
            saveCurrentTime(ONEDAY_CPA);
            //重置当日累计收入
            oneDayAdRevenue = 0;
            //重置已上报的累计收入
            PreferencesHelper.remove(CURRENT_REPORT_REVENUE);
            //重置保存的当日累计收入
            PreferencesHelper.remove(AD_ONEDAY_REVENUE);
            //重置各档位的上报标记
            for (int i = 0; i < 5; i++) {
                PreferencesHelper.putBoolean(ExternalSDKEventKey.AD_LTV1day_Top$Percent.replace("$", String.valueOf((i + 1) * 10)), false);
            }
        } else {
            //计算广告总收入
            oneDayAdRevenue = Double.valueOf(PreferencesHelper.getString(AD_ONEDAY_REVENUE, DEFAULT_VALUE));
        }
        // The total is saved before the config check, so it keeps accumulating even while no
        // thresholds are configured.
        oneDayAdRevenue += currentDecimal;
        PreferencesHelper.putString(AD_ONEDAY_REVENUE, String.valueOf(oneDayAdRevenue));
        //根据广告收入占比百分比，配置阈值
        TaichiThresholdCPA cpa = AdcManagerHelper.getInstance().getTaichiThresholdCPA();
        if (cpa == null) {
            return;
        }
        //按照顺序对应50%，40%，30%，20%，10%比例的阈值
        double[] thresholds = new double[]{
                toDouble(cpa.getAdLTVOneDayTop50Percent()),
                toDouble(cpa.getAdLTVOneDayTop40Percent()),
                toDouble(cpa.getAdLTVOneDayTop30Percent()),
                toDouble(cpa.getAdLTVOneDayTop20Percent()),
                toDouble(cpa.getAdLTVOneDayTop10Percent())
        };
        //当前记录上报的总收入，用于判断当前收入是否有跨过阈值的占比
        double currentRevenue = Double.valueOf(PreferencesHelper.getString(CURRENT_REPORT_REVENUE, DEFAULT_VALUE));
        // Index i maps to tier (5 - i) * 10, so i = 0 pairs the Top50 event with the Top50
        // threshold. currentRevenue is read once before the loop, so one call can fire several
        // tiers. For example, with Top20 = 1.0, Top10 = 0.5 and nothing reported yet, a day total
        // moving from 0.4 to 1.2 fires Top20 and then Top10.
        for (int i = 0; i < 5; i++) {
            String eventID = ExternalSDKEventKey.AD_LTV1day_Top$Percent.replace("$", String.valueOf((5 - i) * 10));
            // A tier fires at most once a day because of its flag, and only when the last reported
            // total was below it. A threshold that parsed as 0 fails currentRevenue < threshold
            // whenever the stored reported total is 0 or more.
            if (!PreferencesHelper.getBoolean(eventID, false) && currentRevenue < thresholds[i]
                    && oneDayAdRevenue >= thresholds[i]) {
                String adTaichiRevenue = new BigDecimal(oneDayAdRevenue)
                        .setScale(MAX_DECIMAL_LENGHT, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros().toPlainString();
                String adTaichiThreshold = new BigDecimal(thresholds[i])
                        .setScale(MAX_DECIMAL_LENGHT, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros().toPlainString();
                reportEvent(eventID, adTaichiRevenue, adTaichiThreshold);
                // Records the day total at this report, which becomes the lower bound for later
                // crossings.
                PreferencesHelper.putString(CURRENT_REPORT_REVENUE, String.valueOf(oneDayAdRevenue));
                PreferencesHelper.putBoolean(eventID, true);
            }
        }
    }

    //累计收入每达到0.01上报一个事件
    private static void reportTotalAdRevenue(double currentDecimal) {
        // This sum is not reset by the daily rollover. A non-numeric stored string throws here,
        // and the entry point's catch then skips the tier check as well.
        double totalAdRevenue = Double.valueOf(PreferencesHelper.getString(AD_REVENUE, DEFAULT_VALUE));
        totalAdRevenue += currentDecimal;
        if (totalAdRevenue >= TOTAL_AD_REVENUE_001) {
            String adTaichiRevenue = new BigDecimal(totalAdRevenue)
                    .setScale(MAX_DECIMAL_LENGHT, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString();
            String adTaichiThreshold = String.valueOf(TOTAL_AD_REVENUE_001);
            reportEvent(ExternalSDKEventKey.MAG_TOTAL_REVENUE001, adTaichiRevenue, adTaichiThreshold);
            // Clears the whole sum, so the excess is not carried over. For example, a stored 0.008
            // plus 0.005 reports 0.013 against 0.01, and the next sum starts again from 0.
            PreferencesHelper.remove(AD_REVENUE);
        } else {
            //保存下本次记录的总的累计收入
            PreferencesHelper.putString(AD_REVENUE, String.valueOf(totalAdRevenue));
        }
    }

    /**
     * Updates the cache and preferences together, so isToDay sees the same day start from either
     * source.
     */
    private static void saveCurrentTime(String eventID) {
        try {
            long currenTime = System.currentTimeMillis();
            putEvtIDMap(eventID, currenTime);
            PreferencesHelper.putLong(eventID, currenTime);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text, because Double.parseDouble throws on each of
     * these.
     */
    private static double toDouble(String var) {
        double result;
        try {
            result = Double.parseDouble(var);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }
}
