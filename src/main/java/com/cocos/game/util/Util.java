/*
 * Keeps small per-install state in the shared preferences held by
 * GameApplication.sSharedPreferences: first-active date and time, registration time, total ad
 * revenue, play and ad-view counters, per-space no-fill times and active duration. The helpers
 * here read, update or reset that state. Ad gating combines Adjust attribution, the "adConf"
 * section of the AdsManager remote config, the number after "roas" in the campaign name and those
 * stored times. isGoHighAdCache calls isCompareChannelEnabled, extractROAS, isFirstNDaysActive and
 * hasSecondsPassedAdNoFillin in that order. Other helpers forward events to Firebase Analytics and
 * Adjust, read the device MCC, check whether the game activity is on top and open store intents.
 * Many methods catch their own exceptions and return a fixed fallback value.
 */
package com.cocos.game.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.AdsManager;
import com.cocos.game.GameApplication;
import com.cocos.game.adc.AppThread;
import com.cocos.service.SDKWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Last values parsed by updateAdRevenue; they stay in place until a later message parses.
     */
    public static double ad_source_revenue;
    public static String ad_source_space_id = "";

    //RR
    public static String RRLiteCompareInterstitialGM = "RRLite-Compare-Interstitial-GM";
    public static String RRLiteCompareRewardedGM = "RRLite-Compare-Rewarded-GM";

    /**
     * Event names, with the Adjust event tokens below in the same order: each *_token belongs to
     * the name with the same P30/P40/P50 and 24h/7d suffix.
     */
    public static String adrev_P30_24h = "adrev_P30_24h";
    public static String adrev_P30_7d = "adrev_P30_7d";
    public static String adrev_P40_24h = "adrev_P40_24h";
    public static String adrev_P40_7d = "adrev_P40_7d";
    public static String adrev_P50_24h = "adrev_P50_24h";
    public static String adrev_P50_7d = "adrev_P50_7d";
    public static String adrev_P30_24h_token = "2q1drb";
    public static String adrev_P30_7d_token = "2xp8x9";
    public static String adrev_P40_24h_token = "u27hoj";
    public static String adrev_P40_7d_token = "8gxdju";
    public static String adrev_P50_24h_token = "7ntemj";
    public static String adrev_P50_7d_token = "xio5zu";


    /**
     * Names for the same P30/P40/P50 and 24h/7d variants as the adrev ones; no tokens are paired
     * with them here.
     */
    public static String taichi_P30_24h = "taichi_P30_24h";
    public static String taichi_P30_7d = "taichi_P30_7d";
    public static String taichi_P40_24h = "taichi_P40_24h";
    public static String taichi_P40_7d = "taichi_P40_7d";
    public static String taichi_P50_24h = "taichi_P50_24h";
    public static String taichi_P50_7d = "taichi_P50_7d";

    public static void updateAdRevenue(String message) {
        // Expects a JSON object with a numeric "revenue" and a string "adSpaceId"; malformed input
        // is swallowed. The fields are set in order, so if "revenue" parses but "adSpaceId" is
        // missing, only the revenue changes.
        try {
            JSONObject obj = new JSONObject(message);
            Util.ad_source_revenue = obj.getDouble("revenue");
            Util.ad_source_space_id = obj.getString("adSpaceId");
        }catch (Exception e){

        }
    }

    public static boolean shouldEnableAdComparison() {
        return true;
    }

    //对比渠道开关
    public static boolean isCompareChannelEnabled() {
        // A network that has its own key in adConf.comparechanel returns that boolean; any other
        // network falls back to the "Default" entry. A null attribution, missing config keys or a
        // non-boolean value all give false.
        try {
            AdjustAttribution adjustAttribution = Adjust.getAttribution();
            if(adjustAttribution == null ){
                return false;
            }
            //从adconf下面获取字段
            JSONObject adConf = AdsManager.getInstance().getRemoteConfig().getJSONObject("adConf");
            JSONObject comparechanel = adConf.getJSONObject("comparechanel");

            if(comparechanel.has(adjustAttribution.network)){
                return comparechanel.getBoolean(adjustAttribution.network);
            } else {
                return comparechanel.getBoolean("Default");
            }
        }catch(Exception e) {

        }
        return false;
    }

    //检查用户是否仍处于首次活跃后的前 n 天内
    public static boolean isFirstNDaysActive(int days) {
        // The first call on an install stores today as FirstActiveDate and returns true.
        // isFirstDayActive uses the same key, so whichever of the two runs first sets the start
        // date.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String firstActiveDate = sp.getString("FirstActiveDate", null);
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = formatDay.format(new Date());

        if (firstActiveDate == null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FirstActiveDate", currentDate);
            editor.apply();
            return true;
        } else {
            try {
                Date firstActiveDateParsed = formatDay.parse(firstActiveDate);
                Date currentDateParsed = formatDay.parse(currentDate);
                // Both dates are parsed at local midnight, so a DST shift can leave diff an hour
                // off a full day; rounding to whole days keeps the count right. Math.abs also
                // makes a clock set backwards count as elapsed days.
                long diff = Math.abs(currentDateParsed.getTime() - firstActiveDateParsed.getTime());
                long diffDays = Math.round((double) diff / TimeUnit.DAYS.toMillis(1));

                // With days of 0 or less, this is false for every call except the first.
                if (diffDays >= days) {
                    // Example: first active two days ago gives diffDays 2, so days 3 returns true
                    // and days 2 returns false.
                    return false;
                } else {
                    return true;
                }
            } catch (ParseException e) {
                // An unparsable stored date counts as outside the window.
                return false;
            }
        }
    }

    //从 campaign 字符串中提取 roas 后的值。
    public static int extractROAS(String str) {
        // The lookbehind matches only digits that directly follow "roas", and the first match
        // wins. For example, "x_roas7_y" gives 7, while "roas_7" gives -1 because the underscore
        // breaks the match. The match is case-sensitive, so isGoHighAdCache lowercases the
        // campaign before calling this.
        String pattern = "(?<=roas)\\d+";
        Pattern roas_p = Pattern.compile(pattern);
        Matcher roas_m = roas_p.matcher(str);
        if (roas_m.find()) {
            String roas = roas_m.group();
            return Integer.parseInt(roas);
        }
        return -1;
    }

    //通过广告是否缓存和激励视频，插屏广告的玩法要求, Flag 信号控制开关
    public static boolean isGoHighAdCache(String adSpaceId) {
        // Space ids without "Compare" return true, and so does any exception. For a Compare space,
        // the id must equal one of the configured ids and the channel must be enabled, or the
        // result is false. After that, a campaign with no roas number gives true, and an install
        // still within roas+1 days gives false. Otherwise the result is true only once the
        // 60-second no-fill cooldown has run out.
        String compareRewarded;
        String compareInterstitial;

        try {
            if(adSpaceId.contains("Compare")){
                String campaign;

                AdjustAttribution adjustAttribution = Adjust.getAttribution();
                if (adjustAttribution == null) {
                    return false;
                }
                //从adconf 下面comparechanelRewarded 字段
                JSONObject adConf = AdsManager.getInstance().getRemoteConfig().getJSONObject("adConf");
                JSONObject comparechanel = adConf.getJSONObject("comparechanelRewarded");

                // Unlike isCompareChannelEnabled, entries here are objects holding the two space ids, and a
                // network without its own entry uses "Default".
                if(comparechanel.has(adjustAttribution.network)){
                    comparechanel = comparechanel.getJSONObject(adjustAttribution.network);
                    compareRewarded = comparechanel.getString("compareRewarded");
                    compareInterstitial = comparechanel.getString("compareInterstitial");
                } else {
                    comparechanel = comparechanel.getJSONObject("Default");
                    compareRewarded = comparechanel.getString("compareRewarded");
                    compareInterstitial = comparechanel.getString("compareInterstitial");
                }

                //1、判断广告位是否是对比谷歌的高价值广告
                if (adSpaceId.equals(compareRewarded) || adSpaceId.equals(compareInterstitial)) {
                    boolean isCompareChannelOn = isCompareChannelEnabled();
                    if(!isCompareChannelOn){
                        return false;
                    }
                }else {
                    return false;
                }
                // A null campaign throws here, and the catch below turns that into true.
                campaign = adjustAttribution.campaign.toLowerCase();

                //2、规则2，取campaign roas后面的值
                int maxDays = extractROAS(campaign);
                if(maxDays == -1 ){
                    return true;
                }
                //3、判断是否大于用户安装天数
                if(Util.isFirstNDaysActive(maxDays+1)){
                    return false;
                }
                // 4、规则3，加载间隔60s
                int adLoadTime = 60;
                // The space id itself is the preferences key, the same key that
                // setSecondsPassedAdNoFillin writes.
                if(Util.hasSecondsPassedAdNoFillin(adSpaceId, adLoadTime)){
                    return true;
                }
                return false;
            }
        }catch(Exception e){
            // Missing or mistyped config, a null adSpaceId or a roas number too large for an int
            // all end here and allow the ad.
            return true;
        }
        return true;
    }


    public static double getAdRevenue() {
        // Revenue is stored as a string (see addAdRevenue) and a missing key reads as 0.0.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String revenueString = sp.getString("AdRevenue", "0.0");
        return Double.parseDouble(revenueString);
    }

    /**
     * Adds revenue to the stored total.
     */
    public static void addAdRevenue(double revenue) {
        // Read, add and write back through Double.toString; for example, a stored "0.5" plus 0.25
        // stores "0.75". A negative revenue lowers the total.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        double currentRevenue = getAdRevenue();
        double newRevenue = currentRevenue + revenue;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AdRevenue", Double.toString(newRevenue));
        editor.apply();
    }

    public static int getAndIncreasePlayCount() {
        // Returns the new count, so the first call after install or after resetPlayCount returns
        // 1.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        int playCount = sp.getInt("FirstDayPlayCount", 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("FirstDayPlayCount", playCount + 1);
        editor.apply();

        return playCount + 1;
    }

    public static int getAndIncreaseAdViewCount() {
        // Returns the new count, so the first call after install or after resetAdViewCount returns
        // 1.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        int adViewCount = sp.getInt("FirstDayAdViewCount", 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("FirstDayAdViewCount", adViewCount + 1);
        editor.apply();

        return adViewCount + 1;
    }

    public static JSONObject stringToJSONObject(String params) {
        // Null, empty or unparsable input each give a new empty object, never null.
        if (params == null || params.length() <= 0) {
            return new JSONObject();
        }

        try {
            return new JSONObject(params);
        } catch (JSONException e) {
        }

        return new JSONObject();
    }

    public static void sendEventToFirebase(String eventName, String eventParams) {
        // Every value is turned into text with optString, so numbers and nested objects reach
        // Firebase as strings. If eventParams is not valid JSON, no event is logged.
        try {
            JSONObject jsonParams = new JSONObject(eventParams);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonParams.optString(key);
                bundle.putString(key, value);
            }
            FirebaseAnalytics.getInstance(SDKWrapper.shared().getActivity()).logEvent(eventName, bundle);
        } catch (JSONException e) {
        }
    }

    public static void sendEventToAdjust(String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static void setNotificationPermissionDenied(boolean isDenied) {
        // Persisted flag read back by isNotificationPermissionDenied, which reports false until
        // this has been called.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("NotificationPermissionDenied", isDenied);
        editor.apply();
    }

    public static boolean isNotificationPermissionDenied() {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        return sp.getBoolean("NotificationPermissionDenied", false);
    }

    public static boolean isMccChina() {
        int mcc = getPhoneMCC();
        return mcc == 460 || mcc == 461;
    }

    public static boolean isMccChinaOrNone() {
        int mcc = getPhoneMCC();
        // Also true for 0, which is what getPhoneMCC returns when no MCC is set or reading it
        // fails.
        return mcc == 0 || mcc == 460 || mcc == 461;
    }

    public static int getPhoneMCC() {
        try {
            // Any failure gives 0, the same value as an unset MCC, so callers cannot tell the two
            // cases apart.
            return AppThread.getMainContext().getResources().getConfiguration().mcc;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isGameActivityForeground() {
        try {
            // Compares the class name of the SDK's activity with the top activity of the first
            // running task. Any exception, such as a null activity or a task with no top activity,
            // gives false.
            Context activity = SDKWrapper.shared().getActivity();
            String className = activity.getClass().getName();
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            return taskList != null
                    && (taskList.size() > 0)
                    && (className.equals(taskList.get(0).topActivity.getClassName()));
        }catch (Exception e){
            return false;
        }
    }

    public static void openAppInGooglePlay(Context context, String appPackageName) {
        try {
            // Tries the market: URI first, limited to the store app's package. Only
            // ActivityNotFoundException leads to the https fallback, which sets no package so any
            // app that handles web links can open it. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
            // context start either intent.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            Util.safedkStartActivity(context, intent);
        } catch (ActivityNotFoundException ignored) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Util.safedkStartActivity(context, intent);
            } catch (Exception ignored2) {
            }
        }
    }

    public static String getInstallerPackageName(Context context) {
        // The first non-empty result is cached under "installerPackageName", so later calls skip
        // PackageManager. Null or empty results are not stored, so those installs query again on
        // every call. The result is "" on failure and never null.
        String installerPackageName = "";
        try {
            SharedPreferences sp = GameApplication.sSharedPreferences;
            String name = sp.getString("installerPackageName", "");
            if (!name.isEmpty()) {
                return name;
            }
            installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            SharedPreferences.Editor editor = sp.edit();
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                editor.putString("installerPackageName", installerPackageName);
            } else {
                installerPackageName = "";
            }
            editor.apply();
            return installerPackageName;
        } catch (Exception e) {
            return installerPackageName;
        }
    }

    public static boolean isFirstDayActive() {
        // Shares FirstActiveDate with isFirstNDaysActive. It returns true on the first call, and
        // afterwards only while today's local yyyy-MM-dd string equals the stored one.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String firstActiveDate = sp.getString("FirstActiveDate", null);
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = formatDay.format(new Date());

        if (firstActiveDate == null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FirstActiveDate", currentDate);
            editor.apply();
            return true;
        } else {
            return firstActiveDate.equals(currentDate);
        }
    }

    public static long getHoursSinceFirstActive() {
        // Uses its own key, FirstActiveDateTime, which is separate from FirstActiveDate; the first
        // call stores the current time and returns 0. Both sides are parsed back from
        // second-resolution strings, and convert rounds down, so 2h59m gives 2. A stored value
        // that cannot be parsed gives -1.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String firstActiveDateTime = sp.getString("FirstActiveDateTime", null);
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = formatDay.format(new Date());

        if (firstActiveDateTime == null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FirstActiveDateTime", currentDateTime);
            editor.apply();
            return 0;
        } else {
            try {
                Date firstActiveDateParsed = formatDay.parse(firstActiveDateTime);
                Date currentDateParsed = formatDay.parse(currentDateTime);
                long diff = Math.abs(currentDateParsed.getTime() - firstActiveDateParsed.getTime());
                return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                return -1;
            }
        }
    }

    public static boolean isWithinHoursOfRegistration(int hours) {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        // Example: hours 24 gives a delta of 86,400,000 ms.
        long delta = hours * 60 * 60 * 1000L;

        // get the timestamp of the user registration
        long currentTime = System.currentTimeMillis();
        long registrationTime = sp.getLong("RegistrationTime", -1);

        // The first call only records RegistrationTime and returns false, even though no time has
        // passed yet.
        if (registrationTime == -1) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("RegistrationTime", currentTime);
            editor.apply();
            return false;
        } else {
            long timeDifference = currentTime - registrationTime;
            // A clock set back before registration makes timeDifference negative, which counts as
            // within the window.
            return timeDifference <= delta;
        }
    }

    public static boolean hasSecondsPassedAdNoFillin(String spaceName, int seconds) {
        // Example: a no-fill 30 s ago with seconds 60 gives 30000 <= 60000, so the result is
        // false; at exactly 60 s it is still false, and only after that does it become true.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        long delta = seconds * 1000L;

        long currentTime = System.currentTimeMillis();
        long noFillTime = sp.getLong(spaceName, -1);
        boolean hasPassed = true;

        if (noFillTime != -1 && currentTime - noFillTime <= delta) {
            hasPassed = false;
        }
        return hasPassed;
    }

    public static void setSecondsPassedAdNoFillin(String spaceName) {
        // Records now as the space's no-fill time, which starts the cooldown that
        // hasSecondsPassedAdNoFillin checks.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(spaceName, currentTime);
        editor.apply();
    }

    public static void resetAdViewCount() {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("FirstDayAdViewCount", 0);
        editor.apply();
    }

    public static void resetPlayCount() {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("FirstDayPlayCount", 0);
        editor.apply();
    }

    public static void incrementKeyCount(String key) {
        // Generic counter: a missing key reads 0. A key that already holds a non-int value makes
        // getInt throw ClassCastException.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        int count = sp.getInt(key, 0);
        count++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, count);
        editor.apply();
    }

    public static int getKeyCount(String key) {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        return sp.getInt(key, 0);
    }

    public static void addActiveDuration(long duration) {
        // Durations are in milliseconds, going by the minute thresholds below, and the running
        // total is never reset here. Example: a total of 4 min plus 7 min gives 11 min, which
        // crosses the 5 and 10 minute marks but not 20, so two events are sent.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        long totalDuration = sp.getLong("FirstDayActiveDuration", 0);
        totalDuration += duration;

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("FirstDayActiveDuration", totalDuration);
        editor.apply();

        // Each threshold is checked on its own, so a single duration crossing several of them
        // sends each of their events. The *_sent flags keep each event to once per install.
        if (totalDuration >= 5 * 60 * 1000 && (totalDuration - duration) < (5 * 60 * 1000)) {
            if (!sp.getBoolean("5_minutes_event_sent", false)) {
                sendEventToAdjust("ykwe1u");
                editor.putBoolean("5_minutes_event_sent", true);
                editor.apply();
            }
        }
        if (totalDuration >= 10 * 60 * 1000 && (totalDuration - duration) < (10 * 60 * 1000)) {
            if (!sp.getBoolean("10_minutes_event_sent", false)) {
                sendEventToAdjust("hc560f");
                editor.putBoolean("10_minutes_event_sent", true);
                editor.apply();
            }
        }
        if (totalDuration >= 20 * 60 * 1000 && (totalDuration - duration) < (20 * 60 * 1000)) {
            if (!sp.getBoolean("20_minutes_event_sent", false)) {
                sendEventToAdjust("edebka");
                editor.putBoolean("20_minutes_event_sent", true);
                editor.apply();
            }
        }
    }

    public static void safedkStartActivity(Context context, Intent intent) {
        // A null intent is skipped before the click is reported. Exceptions from startActivity
        // reach the caller, and openAppInGooglePlay relies on that to try its fallback.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }
}
