package com.brarinex.base.util;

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
    private static boolean networkAvailableChecked = false;

    private static boolean checkNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppThread.getMainContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        try {
            // Before API 28 the legacy NetworkInfo check is used; later it requires WiFi, Ethernet
            // or cellular transport on the active network.
            if (Build.VERSION.SDK_INT < 28) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(3) || networkCapabilities.hasTransport(0));
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Maps the type string to a code: -1 other, 0 none, 1 WiFi, 2 to 5 for the mobile generations.
     */
    public static int getNetworkStatus() {
        String networkType = getNetworkType();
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
        // Uses the cached availability flag, so a stale value yields None without asking the
        // system.
        if (!isNetworkAvailable()) {
            return "None";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppThread.getMainContext().getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                // WiFi wins over mobile when both are connected or connecting.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        return "WIFI";
                    }
                }
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
                if (mobileNetworkInfo != null) {
                    NetworkInfo.State mobileState = mobileNetworkInfo.getState();
                    String subtypeName = mobileNetworkInfo.getSubtypeName();
                    if (mobileState != null && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
                        // The subtype is read from the active network, while the connected check
                        // used the mobile entry.
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                            case 16:
                                return "2G";
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15:
                            case 18:
                                return "3G";
                            case 13:
                                return "4G";
                            case 20:
                                return "5G";
                            default:
                                // Unknown subtypes fall back by name; a null subtype name throws
                                // and the catch returns Other.
                                if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                    return "3G";
                                }
                                break;
                        }
                    }
                }
                TelephonyManager telephonyManager = (TelephonyManager) AppThread.getMainContext().getSystemService("phone");
                // From API 30 the telephony type needs READ_PHONE_STATE; without it the result is
                // Other.
                if (Build.VERSION.SDK_INT >= 30 && ContextCompat.checkSelfPermission(AppThread.getMainContext(), "android.permission.READ_PHONE_STATE") != 0) {
                    return "Other";
                }
                int networkType = telephonyManager.getNetworkType();
                // Same grouping as the switch, except 17 counts as 3G here and 18 does not.
                if (networkType != 16 && networkType != 1 && networkType != 4 && networkType != 2 && networkType != 7 && networkType != 11) {
                    return (networkType == 17 || networkType == 6 || networkType == 3 || networkType == 5 || networkType == 8 || networkType == 9 || networkType == 10 || networkType == 12 || networkType == 14 || networkType == 15) ? "3G" : networkType == 13 ? "4G" : networkType == 20 ? "5G" : "Other";
                }
                return "2G";
            }
            return "None";
        } catch (Exception unused) {
            return "Other";
        }
    }

    /**
     * Checked once lazily; after that only setIsNetworkAvailable refreshes the value.
     */
    public static boolean isNetworkAvailable() {
        if (!networkAvailableChecked) {
            networkAvailable = checkNetworkAvailable();
            networkAvailableChecked = true;
        }
        return networkAvailable;
    }

    public static boolean isWifi() {
        return "WIFI".equals(getNetworkType());
    }

    /**
     * Refreshes the flag without touching the checked marker; called from the network change
     * handler.
     */
    public static void setIsNetworkAvailable() {
        networkAvailable = checkNetworkAvailable();
    }
}
