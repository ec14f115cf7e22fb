/*
 * Reads a raw resource as UTF-8 text and returns its contents as one String.
 */
package com.cocos.game.util;

import androidx.annotation.RawRes;

import com.cocos.game.adc.AppThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@Deprecated
public class MagnetDefaultConfigHelper {

    //广告配置
    public static void initMagnetAdConfig(String activationTime) {

    }

    /**
     * Lines are joined without their line breaks. Any read error makes the method return null. A
     * missing resource id makes openRawResource throw before the try block is reached, so that
     * exception goes to the caller. Both readers are closed in the finally block whether or not
     * reading succeeded.
     */
    public static String rawFileToJson(@RawRes int rawResId) {
        InputStream is = AppThread.getMainContext().getResources().openRawResource(rawResId);
        if (is == null) {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            return builder.toString();
        } catch (Exception e) {
            //报错
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
