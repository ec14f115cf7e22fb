/*
 * Reports the device's total RAM in GiB, rounded to one decimal place. The value is computed once
 * and cached in a static field for later calls.
 */
package com.cocos.game.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DeviceInfo {
    private static Double totalRAM = null;
    /**
     * Example: a totalMem of 3,976,000,000 bytes divided by 1,073,741,824 gives about 3.703, which
     * is formatted as "3.7" and parsed back to 3.7. Any exception stores 8.0, which is then cached
     * like a real result.
     */
    public static double getTotalRAM(Context ctx) {
        // Null means the value has not been computed yet. After the first call the field is never
        // null again.
        if(totalRAM == null) {
            try {
                ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long totalMemory = memInfo.totalMem;

                double gMemory = totalMemory / (1024.0 * 1024.0 * 1024.0);
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                // US symbols (ASCII digits) and a '.' separator, so parseDouble can read the text
                // in every locale.
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                symbols.setDecimalSeparator('.');
                decimalFormat.setDecimalFormatSymbols(symbols);

                String formattedValue = decimalFormat.format(gMemory);
                totalRAM = Double.parseDouble(formattedValue);
            } catch (Exception ignored) {
                totalRAM = 8.0;
            }
        }
        return totalRAM;
    }
}
