/*
 * Vibrates the device for a given number of milliseconds, with the API chosen by Android version.
 * vibrateOnce hands the call to the engine's CocosHelper.vibrate, in seconds, on M and older, and
 * to vibrate otherwise, swallowing errors. vibrate caches the Vibrator service, then on O and
 * later uses a one-shot effect when the device has amplitude control and a waveform when it does
 * not, and below O uses the plain duration call.
 */
package com.cocos.game.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.cocos.lib.CocosHelper;

public class VibrationHelper {
    private static final String TAG = "VibrationHelper";
    /**
     * Cached from the first context passed in; contexts passed later are ignored.
     */
    private static Vibrator sVibrator;

    private static Vibrator getVibratorInstance(Context context) {
        if (sVibrator == null) {
            sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (sVibrator == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sVibrator = context.getSystemService(Vibrator.class);
            }
        }
        return sVibrator;
    }

    public static void vibrate(Context context, long millisecond) {
        Vibrator vibrator = getVibratorInstance(context);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator.hasAmplitudeControl()) {
                VibrationEffect ve = VibrationEffect.createOneShot(
                        millisecond, VibrationEffect.DEFAULT_AMPLITUDE);
                if (ve == null) {
                    vibrator.vibrate(millisecond);
                } else {
                    try {
                        vibrator.vibrate(ve);
                    } catch (Exception exception) {
                        vibrator.vibrate(millisecond);
                    }
                }
            } else {
                // No delay, vibrate for millisecond, then a zero-length off and on step; a repeat
                // index of -1 plays it once.
                long[] pattern = {0, millisecond, 0, 0};
                VibrationEffect easyWaveform = VibrationEffect.createWaveform(pattern, -1);
                vibrator.vibrate(easyWaveform);
            }
        } else {
            vibrator.vibrate(millisecond);
        }
    }

    public static void vibrateOnce(Context context, long millisecond) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // Converts milliseconds to seconds: 250 ms becomes 0.25f.
                CocosHelper.vibrate(millisecond / 1000.0f);
            } else {
                VibrationHelper.vibrate(context, millisecond);
            }

        } catch (Exception exception) {
        }
    }
}
