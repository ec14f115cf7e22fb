/*
 * Caches facts about the app, drawn from the main context: a file directory, the version code and
 * the version name. Each cache fills on its first successful lookup, and later calls return it
 * without asking the system again. Also builds random device codes and MD5 hex digests, and
 * forwards common request parameters to RequestParamsUtil.
 */
package com.brarinex.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.brarinex.base.AppConfig;
import com.brarinex.base.AppThread;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AppCommonUtil {
    private static String appFileCacheDir;
    private static long appVersionCode;
    private static String appVersionName;

    public static String getAppFileCacheDir() {
        // Reuses the cached path only while the directory still exists, so a deleted directory is
        // resolved again.
        if (!TextUtils.isEmpty(appFileCacheDir) && new File(appFileCacheDir).exists()) {
            return appFileCacheDir;
        }
        if (AppThread.getMainContext() == null) {
            // Thrown before any lookup when no main context is set.
            throw new IllegalArgumentException("Please init SDK first");
        }
        // Tries the external files dir, then the internal files dir, then the cache dir, each used
        // only when the one before returned null.
        File cacheDirFile = AppThread.getMainContext().getExternalFilesDir("");
        if (cacheDirFile == null) {
            cacheDirFile = AppThread.getMainContext().getFilesDir();
        }
        if (cacheDirFile == null) {
            cacheDirFile = AppThread.getMainContext().getCacheDir();
        }
        // The trailing separator lets callers append a name directly, as BpCoreDir does.
        appFileCacheDir = cacheDirFile.getAbsolutePath() + File.separator;
        return appFileCacheDir;
    }

    public static long getAppVersionCode() {
        long cachedVersionCode = appVersionCode;
        // Zero means not yet resolved, so an app whose version code really is zero is looked up
        // again on each call.
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }
        PackageManager packageManager = AppThread.getMainContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppThread.getMainContext().getPackageName(), 0);
            // getLongVersionCode exists from API 28 on; older releases use the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return appVersionCode;
    }

    public static String getAppVersionName() {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        try {
            PackageInfo packageInfo = AppThread.getMainContext().getPackageManager().getPackageInfo(AppThread.getMainContext().getPackageName(), 0);
            if (packageInfo != null) {
                // On any failure the cache stays unset and null is returned, so the next call
                // tries again.
                appVersionName = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return appVersionName;
    }

    private static String md5Of32(String text) {
        String empty = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(text.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder(empty);
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i];
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255, for example byte -1
                // becomes 255, written ff.
                if (value < 0) {
                    value += 256;
                }
                // Pads one-digit values, for example 10 becomes 0a, so each byte gives exactly two
                // hex digits and 16 bytes give 32 characters.
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string when MD5 is unavailable.
            return empty;
        }
    }

    public static String newDeviceCode() {
        // Result is 32 hex digits from a random UUID with its dashes removed, then a dash and four
        // random characters: 37 characters in all.
        return UUID.randomUUID().toString().toLowerCase().replace("-", "") + "-" + newRndSaltOf4();
    }

    private static String newRndSaltOf4() {
        List<Character> list = new ArrayList<>();
        // Ends at 36, ten digits plus 26 letters, which is the bound passed to nextInt.
        int charCount = 0;
        for (int c = '0'; c <= '9'; c++) {
            charCount++;
            list.add(Character.valueOf((char) c));
        }
        for (int c = 'a'; c <= 'z'; c++) {
            charCount++;
            list.add(Character.valueOf((char) c));
        }
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(list.get(random.nextInt(charCount)));
        }
        return sb.toString();
    }

    public static String getAppUA() {
        return Build.MANUFACTURER + Build.MODEL;
    }

    public static Map<String, String> getBaseCommonParams() {
        return RequestParamsUtil.getCommonParams();
    }

    public static Map<String, String> getMediationCommonParams() {
        return RequestParamsUtil.getRequestParams();
    }

    public static boolean isScopedStorageOpened() {
        // True only on API 29 and later when the app is not running with legacy external storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static boolean isTestEnv() {
        return AppConfig.envCode == 1;
    }

    public static String md5Of16(String text) {
        // Keeps the middle 16 hex characters, indexes 8 through 23, of the 32-character digest.
        return md5Of32(text).substring(8, 24);
    }
}
