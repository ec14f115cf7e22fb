/*
 * Schedules and shows notifications that the app builds on the device from a JSON list of notices.
 * saveClientFCMData parses that list on an io thread, keeps one FCMData per notice id in a
 * SparseArray and in preferences, then on the main thread schedules the daily alarm notices (ids
 * 110 and 111) for today's trigger time. Delayed notices (ids 101 to 105) are restored by init and
 * posted by startDelayedClientNotification, but only after init finds the app in the background.
 * Every pending notice is a main-looper Handler message whose what is the notice id, so
 * removeMessages(id) cancels it. A delayed notice is removed from memory and storage once shown,
 * so each one appears at most once.
 */
package com.cocos.game.fcm;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;

import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.thinking.GameTrackUtil;
import com.brarinex.base.AppThread;
import com.brarinex.base.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

public class ClientNotificationHelper {

    /**
     * Notice id to its FCMData. It is written on the io scheduler thread and read on the main
     * thread; a later entry for the same id replaces the earlier one.
     */
    private final SparseArray<FCMData> clientFcmDataMap = new SparseArray<>();
    /**
     * Alarm ids already scheduled in this process. Nothing in this class clears an entry, so each
     * alarm id is scheduled at most once per process, even if its data changes later.
     */
    private final SparseBooleanArray alarmHasSet = new SparseBooleanArray();
    /**
     * Fixed-size list; contains() boxes the int, so lookups compare Integer values.
     */
    private final List<Integer> delayedNotificationIDs = Arrays.asList(101, 102, 103, 104, 105);
    /**
     * Runs on the main looper. Each message carries the notice in obj and its id in what, which
     * lets the other methods cancel or replace one notice by id.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof FCMData) {
                FCMData fcmData = (FCMData) msg.obj;
                showNotificationByStyleID(fcmData);
            }
        }
    };

    /**
     * Prefix for the stored raw JSON of one notice; for example, notice 105 is stored under this
     * prefix plus "105".
     */
    private static final String SP_KEY_NOTIFICATION = "client_notification_";
    /**
     * Prefix for the time in epoch milliseconds at which a notice id was cancelled; the alarm
     * scheduler reads it back.
     */
    private static final String SP_KEY_CANCEL_TIME = "client_notification_cancel_time_";

    /**
     * Receiver for the older AlarmManager path. A missing fcmId extra reads as 0; if no data
     * exists for that id, getFcmData returns null and showNotificationByStyleID does nothing.
     */
    @Deprecated
    public static class ClientNotificationReceiver extends BroadcastReceiver {
        public ClientNotificationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int fcmId = intent.getIntExtra("fcmId", 0);
            FCMData fcmData = getInstance().getFcmData(fcmId);
            getInstance().showNotificationByStyleID(fcmData);
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final ClientNotificationHelper INSTANCE = new ClientNotificationHelper();
    }

    private ClientNotificationHelper() {
    }

    public static ClientNotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the default alarm notices for ids 110 and 111, in the same shape that
     * saveClientFCMData parses. Each object has its own try, so a failure in one still returns the
     * other.
     */
    public static String getDefaultAlarmNotices() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", 110);
            JSONArray title = new JSONArray();
            title.put("❗ Forgot your coins? 😨");
            title.put("❗ Your coins are waiting!\uD83C\uDF89");
            title.put("❗ Forget daily rewards?\uD83D\uDE28");
            jsonObject.put("title", title);
            JSONArray subTitle = new JSONArray();
            subTitle.put("\uD83D\uDE0DTap to claim and unlock more gaming fun!");
            subTitle.put("\uD83D\uDE0DGrab your daily bonus now – rewards won't wait!");
            subTitle.put("\uD83D\uDE0DNo worries! Tap for rewards, play smoother!");
            jsonObject.put("subTitle", subTitle);
            // triggerTime is in minutes since midnight, as startAlarmClientNotificationNew reads it:
            // 720 is 12:00.
            jsonObject.put("triggerTime", "720");
            jsonObject.put("linkData", new JSONObject());
            jsonArray.put(jsonObject);
        } catch (Exception e) {
        }
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("id", 111);
            JSONArray title2 = new JSONArray();
            title2.put("\uD83E\uDD29Free songs updated today!\uD83C\uDFB5");
            title2.put("\uD83E\uDD29Today's free songs are here!\uD83C\uDFB5");
            title2.put("\uD83D\uDCA5Daily challenges! Dare to PK?\uD83C\uDFC6");
            jsonObject2.put("title", title2);
            JSONArray subTitle2 = new JSONArray();
            subTitle2.put("\uD83C\uDF81Come and win cool rewards like VIP and skins");
            subTitle2.put("\uD83C\uDF81Complete challenges to win VIP and enjoy all the music!");
            subTitle2.put("\uD83D\uDE0DChallenge free songs, enjoy luxurious rewards");
            jsonObject2.put("subTitle", subTitle2);
            jsonObject2.put("triggerTime", "720");
            jsonObject2.put("linkData", new JSONObject());
            jsonArray.put(jsonObject2);
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }

    /**
     * Blank input returns at once. A parse failure is swallowed, but onNext still fires, so the
     * main-thread step runs for whatever entries were stored before the failure.
     */
    public void saveClientFCMData(final String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            int fcmId = jsonObject.optInt("id");
                            FCMData fcmData = generateFCMData(fcmId, jsonObject);
                            // The same id appearing twice keeps the later object, both in memory
                            // and in storage.
                            clientFcmDataMap.put(fcmId, fcmData);
                            PreferencesHelper.putString(SP_KEY_NOTIFICATION + fcmId, jsonObject.toString());
                        }
                    }
                    // Notice 105 takes the place of 102. For input ids [102, 105], only 105 stays
                    // in the map, and 102 also loses its stored JSON and any queued message.
                    if (clientFcmDataMap.indexOfKey(105) >= 0 && clientFcmDataMap.indexOfKey(102) >= 0) {
                        mHandler.removeMessages(102);
                        clientFcmDataMap.remove(102);
                        PreferencesHelper.remove(SP_KEY_NOTIFICATION + 102);
                    }
                } catch (Exception ignore) {
                }
                // Emitted outside the try, so the main-thread step runs even when parsing fails.
                emitter.onNext(1);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onNext(Object o) {
                // Schedules 110 and 111 only if they are not already in alarmHasSet; otherwise a
                // message already queued keeps its older FCMData. Then it cancels queued delayed
                // notices so that none fires before startDelayedClientNotification posts them
                // again.
                checkAndStartAlarmClientNotifications();
                for (int i = 0, size = clientFcmDataMap.size(); i < size; i++) {
                    int styleId = clientFcmDataMap.keyAt(i);
                    if (isDelayedNotificationStyleId(styleId)) {
                        mHandler.removeMessages(styleId);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Picks a random entry from title and from subTitle, independently of each other; a missing or
     * empty array leaves that field null. Missing string keys become "" through optString, and
     * linkData becomes its JSON text (for example "{}"). An empty triggerTime means no alarm, and
     * an empty pushDelayTime means no delay.
     */
    private FCMData generateFCMData(int fcmId, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FCMData fcmData = new FCMData();
        fcmData.setFcmId(String.valueOf(fcmId));
        JSONArray title = jsonObject.optJSONArray("title");
        JSONArray subTitle = jsonObject.optJSONArray("subTitle");
        Random random = new Random();
        if (title != null && title.length() > 0) {
            String titleStr = title.optString(random.nextInt(title.length()));
            fcmData.setTitle(titleStr);
        }
        if (subTitle != null && subTitle.length() > 0) {
            String subTitleStr = subTitle.optString(random.nextInt(subTitle.length()));
            fcmData.setBody(subTitleStr);
        }
        fcmData.setImage(jsonObject.optString("imageUrl"));
        fcmData.setImageType(jsonObject.optString("imageType"));
        fcmData.setLinkData(jsonObject.optString("linkData"));
        fcmData.setPushDelayTime(jsonObject.optString("pushDelayTime"));
        fcmData.setTriggerTime(jsonObject.optString("triggerTime"));
        return fcmData;
    }

    /**
     * Restores only the delayed ids 101 to 105 from storage. Alarm scheduling therefore sees 110
     * and 111 only if they are already in memory from saveClientFCMData.
     */
    public void init() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                for (int fcmId : delayedNotificationIDs) {
                    String dataStr = PreferencesHelper.getString(SP_KEY_NOTIFICATION + fcmId, null);
                    if (!TextUtils.isEmpty(dataStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(dataStr);
                            FCMData fcmData = generateFCMData(fcmId, jsonObject);
                            clientFcmDataMap.put(fcmId, fcmData);
                        } catch (Exception ignore) {
                        }
                    }
                }
                emitter.onNext(1);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onNext(Object o) {
                checkAndStartAlarmClientNotifications();
                // Waits 2000 ms and then posts delayed notices only if the app is not in the
                // foreground at that moment.
                AppThread.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppAdUtils.getInstance().isAppForeground()) {
                            startDelayedClientNotification();
                        }
                    }
                }, 2000L);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Stores a timestamp that suppresses alarm scheduling for this id for the rest of the same
     * calendar day, and drops the alarm message already queued for it.
     */
    public void cancelClientFCMData(String s) {
        // The same string is used as the key suffix and as the message id. If it is not numeric,
        // the timestamp is still stored, but no queued message is removed.
        PreferencesHelper.putLong(SP_KEY_CANCEL_TIME + s, System.currentTimeMillis());
        try {
            mHandler.removeMessages(Integer.parseInt(s));
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the notice from storage, memory and the message queue. A non-numeric id only clears
     * storage, because parseInt throws first.
     */
    public void cancelOfflinePushNotice(String s) {
        PreferencesHelper.remove(SP_KEY_NOTIFICATION + s);
        try {
            int i = Integer.parseInt(s);
            clientFcmDataMap.remove(i);
            mHandler.removeMessages(i);
        } catch (Exception ignore) {
        }
    }

    /**
     * Posts every delayed notice in the map. pushDelayTime is in seconds: "30" gives 30000 ms, and
     * an empty value posts at once. It must be an integer string, or parseInt throws. Removing
     * before sending keeps at most one pending message per id.
     */
    public void startDelayedClientNotification() {
        List<FCMData> list = new ArrayList<>();
        for (int i = 0, size = clientFcmDataMap.size(); i < size; i++) {
            int styleId = clientFcmDataMap.keyAt(i);
            if (isDelayedNotificationStyleId(styleId)) {
                list.add(clientFcmDataMap.valueAt(i));
            }
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            FCMData fcmData = list.get(i);
            int styleId = Integer.parseInt(fcmData.getFcmId());
            Message msg = mHandler.obtainMessage();
            msg.obj = fcmData;
            msg.what = styleId;
            int pushDelayTime = TextUtils.isEmpty(fcmData.getPushDelayTime()) ? 0 : Integer.parseInt(fcmData.getPushDelayTime());
            mHandler.removeMessages(styleId);
            mHandler.sendMessageDelayed(msg, (long) pushDelayTime * 1000);
        }
    }


    /**
     * True only for ids 101 to 105.
     */
    public boolean isDelayedNotificationStyleId(int styleId) {
        return delayedNotificationIDs.contains(styleId);
    }

    /**
     * The alarm notices scheduled each day by time of day.
     */
    public boolean isAlarmNotificationStyleID(int id) {
        return id == 110 || id == 111;
    }

    /**
     * Returns null for an id not in memory, including ids only in storage that init does not
     * restore.
     */
    public FCMData getFcmData(int id) {
        return this.clientFcmDataMap.get(id);
    }

    /**
     * Only these two ids are scheduled; a missing entry is skipped by the null check.
     */
    public void checkAndStartAlarmClientNotifications() {
        FCMData fcmData = clientFcmDataMap.get(110);
        startAlarmClientNotificationNew(fcmData);
        fcmData = clientFcmDataMap.get(111);
        startAlarmClientNotificationNew(fcmData);
    }

    /**
     * Clears only the queued messages. The data stays in memory and storage, so a later
     * startDelayedClientNotification posts those notices again.
     */
    public void removeDelayedClientNotification() {
        for (int fcmId : delayedNotificationIDs) {
            mHandler.removeMessages(fcmId);
        }
    }

    /**
     * The shown notification id is the notice id plus 10000, for example 105 gives 10105. Showing
     * 111 first cancels 10110, the notification of notice 110. Tracking happens before the id is
     * parsed, so a non-numeric id is tracked but not shown.
     */
    public void showNotificationByStyleID(FCMData fcmData) {
        if (fcmData == null) {
            return;
        }
        GameTrackUtil.trackFCMReceived(fcmData);
        try {
            int fcmId = Integer.parseInt(fcmData.getFcmId());
            if (fcmId == 111) {
                FCMNotification.cancelNotification(10110);
            }
            FCMNotification.showClientNotification(fcmData, fcmId + 10000);
            if (isDelayedNotificationStyleId(fcmId)) {
                // Removing a shown delayed notice from memory and storage means neither init nor
                // startDelayedClientNotification shows it again.
                clientFcmDataMap.remove(fcmId);
                PreferencesHelper.remove(SP_KEY_NOTIFICATION + fcmId);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The older path: a repeating daily AlarmManager broadcast handled by
     * ClientNotificationReceiver, using the notice id as the PendingIntent request code. It
     * applies the same cancel-today and once-per-process checks.
     */
    @Deprecated
    private void startAlarmClientNotification(FCMData fcmData) {
        if (fcmData == null || TextUtils.isEmpty(fcmData.getTriggerTime())) {
            return;
        }
        long cancelTime = PreferencesHelper.getLong(SP_KEY_CANCEL_TIME + fcmData.getFcmId(), 0L);
        if (cancelTime > 0 && DateUtils.isToday(cancelTime)) {
            return;
        }
        int fcmId = Integer.parseInt(fcmData.getFcmId());
        if (alarmHasSet.get(fcmId)) {
            return;
        }
        alarmHasSet.put(fcmId, true);
        AlarmManager alarmManager = (AlarmManager) AppThread.getMainContext().getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(AppThread.getMainContext(), ClientNotificationReceiver.class);
        intentAlarm.setAction("com.rhythm.rush.client.notification");
        intentAlarm.putExtra("fcmId", Integer.parseInt(fcmData.getFcmId()));
        PendingIntent pi = PendingIntentUtil.getBroadcast(AppThread.getMainContext(), Integer.parseInt(fcmData.getFcmId()), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        int time = Integer.parseInt(fcmData.getTriggerTime());
        int hour = time / 60;
        int minute = time % 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Schedules one message for today's trigger time. With triggerTime "720" at 09:30, the delay
     * is 9000000 ms (2.5 h). At 13:00 the delay is negative, so nothing is posted, yet the id is
     * already marked in alarmHasSet and is not retried in this process.
     */
    private void startAlarmClientNotificationNew(FCMData fcmData) {
        if (fcmData == null || TextUtils.isEmpty(fcmData.getTriggerTime())) {
            return;
        }
        int fcmId = Integer.parseInt(fcmData.getFcmId());
        long cancelTime = PreferencesHelper.getLong(SP_KEY_CANCEL_TIME + fcmId, 0L);
        // A cancel recorded earlier today drops any queued message and returns before marking
        // alarmHasSet, so a later call on another day can still schedule.
        if (cancelTime > 0 && DateUtils.isToday(cancelTime)) {
            mHandler.removeMessages(fcmId);
            return;
        }
        if (alarmHasSet.get(fcmId)) {
            return;
        }
        alarmHasSet.put(fcmId, true);
        Calendar calendar = Calendar.getInstance();
        // triggerTime holds minutes since midnight
        int time = Integer.parseInt(fcmData.getTriggerTime());
        int hour = time / 60;
        int minute = time % 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (delay > 0) {
            Message msg = mHandler.obtainMessage();
            msg.obj = fcmData;
            msg.what = fcmId;
            mHandler.removeMessages(fcmId);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

}
