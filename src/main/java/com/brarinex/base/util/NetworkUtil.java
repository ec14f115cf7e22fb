/*
 * Reports whether the device has a usable network and classifies the connection as WIFI, 2G
 * through 5G, None or Other, with a matching numeric status. Availability is cached: the first
 * isNetworkAvailable call asks the system, and after that only setIsNetworkAvailable, called by
 * NetWorkManager on connectivity changes, refreshes it. getNetworkType starts from that cached
 * flag, then checks the Wi-Fi and mobile network info and finally the telephony network type.
 * getNetworkStatus maps the resulting label to a number.
 */
package com.brarinex.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;

public class NetworkUtil {
    public static final int NETWORK_STATUS_NONE = 0;
    private static boolean networkAvailable = true;
    /**
     * Set only by isNetworkAvailable; setIsNetworkAvailable changes the value without setting this
     * flag, so the first isNetworkAvailable call still runs its own check.
     */
    private static boolean networkAvailableChecked = false;

    private static boolean checkNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppThread.getMainContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            // Below API 28 the older NetworkInfo check is used; from 28 on, the active network's
            // capabilities are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // Counts only Wi-Fi, Ethernet or cellular transports; for example, a network with only
            // a Bluetooth transport reports as unavailable.
            return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } catch (Exception unused) {
            return false;
        }
    }

    public static int getNetworkStatus() {
        String networkType = getNetworkType();
        // Mapping: Other is -1, None is 0, WIFI is 1, and 2G through 5G are 2 through 5; any other
        // label also gives -1.
        if ("Other".equals(networkType)) {
            return -1;
        }
        if ("None".equals(networkType)) {
            return 0;
        }
        if ("WIFI".equals(networkType)) {
            return 1;
        }
        if ("2G".equals(networkType)) {
            return 2;
        }
        if ("3G".equals(networkType)) {
            return 3;
        }
        if ("4G".equals(networkType)) {
            return 4;
        }
        return "5G".equals(networkType) ? 5 : -1;
    }

    public static String getNetworkType() {
        // Reads the cached flag, so a value not yet refreshed can give None without asking the
        // system.
        if (!isNetworkAvailable()) {
            return "None";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppThread.getMainContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                // Wi-Fi wins when it is connected or connecting, even if mobile is also up.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        return "WIFI";
                    }
                }
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetworkInfo != null) {
                    NetworkInfo.State mobileState = mobileNetworkInfo.getState();
                    String subtypeName = mobileNetworkInfo.getSubtypeName();
                    if (mobileState != null && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
                        // The subtype comes from the active network info, not from the mobile info
                        // checked above.
                        switch (activeNetworkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                return "2G";
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                return "3G";
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return "4G";
                            case TelephonyManager.NETWORK_TYPE_NR:
                                return "5G";
                            default:
                                // Unknown subtypes are matched by name, for example WCDMA gives
                                // 3G; other names fall through to the telephony check, and a null
                                // name throws and ends in Other.
                                if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                    return "3G";
                                }
                                break;
                        }
                    }
                }
                TelephonyManager telephonyManager = (TelephonyManager) AppThread.getMainContext().getSystemService(Context.TELEPHONY_SERVICE);
                // From API 30, reading the telephony network type needs READ_PHONE_STATE; without
                // it the answer is Other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(AppThread.getMainContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "Other";
                }
                // Reached when neither Wi-Fi nor mobile is connected or connecting, or when the
                // mobile subtype matched nothing.
                int networkType = telephonyManager.getNetworkType();
                // Same grouping as the switch, except TD_SCDMA counts as 3G here and IWLAN does not.
                if (networkType != TelephonyManager.NETWORK_TYPE_GSM && networkType != TelephonyManager.NETWORK_TYPE_GPRS && networkType != TelephonyManager.NETWORK_TYPE_CDMA && networkType != TelephonyManager.NETWORK_TYPE_EDGE && networkType != TelephonyManager.NETWORK_TYPE_1xRTT && networkType != TelephonyManager.NETWORK_TYPE_IDEN) {
                    return (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B || networkType == TelephonyManager.NETWORK_TYPE_EHRPD || networkType == TelephonyManager.NETWORK_TYPE_HSPAP) ? "3G" : networkType == TelephonyManager.NETWORK_TYPE_LTE ? "4G" : networkType == TelephonyManager.NETWORK_TYPE_NR ? "5G" : "Other";
                }
                // Only the six 2G types reach this line.
                return "2G";
            }
            // The active network info is missing or not available, even though the cached flag
            // said the network was available.
            return "None";
        } catch (Exception unused) {
            // Any exception, including a missing service, gives Other.
            return "Other";
        }
    }

    public static boolean isNetworkAvailable() {
        if (!networkAvailableChecked) {
            // Checked once; later updates come from setIsNetworkAvailable.
            networkAvailable = checkNetworkAvailable();
            networkAvailableChecked = true;
        }
        return networkAvailable;
    }

    public static boolean isWifi() {
        // Follows the same rules as getNetworkType, so Wi-Fi that is still connecting also counts.
        return "WIFI".equals(getNetworkType());
    }

    public static void setIsNetworkAvailable() {
        // Always asks the system and replaces the cached value; NetWorkManager calls this after
        // its 500 ms delay.
        networkAvailable = checkNetworkAvailable();
    }
}
