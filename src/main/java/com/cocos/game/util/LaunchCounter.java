/*
 * Counts app launches in shared preferences, both overall and per calendar day, with the day taken
 * from the device clock and default time zone. recordLaunch must run once per launch; the getters
 * only read the stored counts.
 */
package com.cocos.game.util;

import android.content.SharedPreferences;

import com.cocos.game.GameApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LaunchCounter {
    private final SharedPreferences prefs;
    private static final String KEY_LIFETIME_STARTS = "lifetime_starts";
    private static final String KEY_DAILY_STARTS = "daily_starts";
    private static final String KEY_LAST_START_DAY = "last_start_day";

    public LaunchCounter() {
        // GameApplication.sSharedPreferences must be set before this constructor runs.
        this.prefs = GameApplication.sSharedPreferences;
    }

    public void recordLaunch() {
        int lifetimeStarts = prefs.getInt(KEY_LIFETIME_STARTS, 0);
        int dailyStarts = prefs.getInt(KEY_DAILY_STARTS, 0);
        String lastStartDay = prefs.getString(KEY_LAST_START_DAY, "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDay = sdf.format(new Date());

        // A new day, or the empty default on first use, restarts the daily count. Example: a
        // stored lifetime count of 5 and daily count of 3 from an earlier day become 6 and 1.
        if (!currentDay.equals(lastStartDay)) {
            dailyStarts = 0;
        }

        lifetimeStarts++;
        dailyStarts++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_LIFETIME_STARTS, lifetimeStarts);
        editor.putInt(KEY_DAILY_STARTS, dailyStarts);
        editor.putString(KEY_LAST_START_DAY, currentDay);
        // apply writes to disk asynchronously, but getters on the same preferences see the new
        // values at once.
        editor.apply();
    }

    public int getDailyStarts() {
        return prefs.getInt(KEY_DAILY_STARTS, 0);
    }

    public int getLifetimeStarts() {
        return prefs.getInt(KEY_LIFETIME_STARTS, 0);
    }
}
