/*
 * Watches connectivity changes and passes them to registered listeners on the main thread. The
 * system network callback and the broadcast receiver both cancel any pending message and post a
 * new one 500 ms later, so a burst of changes yields one refresh. The handler then rechecks
 * availability through NetworkUtil and calls onAvailable or onLost on every listener. Which of the
 * two it calls depends on that result, not on the event that fired.
 */
package com.brarinex.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetWorkManager {
    /**
     * Copy-on-write, so listeners may register or unregister while the handler is iterating.
     */
    private static final List<NetworkStateChangeCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // This fresh result picks the branch for each listener; the message code 1 or 2 is
            // never read.
            NetworkUtil.setIsNetworkAvailable();
            try {
                // An exception from one listener ends the loop, so listeners after it miss that
                // update.
                for (NetworkStateChangeCallback networkStateChangeCallback : NetWorkManager.callbacks) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        networkStateChangeCallback.onAvailable();
                    } else {
                        networkStateChangeCallback.onLost();
                    }
                }
            } catch (Exception unused) {
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        ConnectivityCallback() {
        }

        @Override // android.net.ConnectivityManager.NetworkCallback
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Removing all pending messages first restarts the 500 ms wait on every event.
            NetWorkManager.handler.removeCallbacksAndMessages(null);
            NetWorkManager.handler.sendEmptyMessageDelayed(1, 500L);
        }

        @Override // android.net.ConnectivityManager.NetworkCallback
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            NetWorkManager.handler.removeCallbacksAndMessages(null);
            NetWorkManager.handler.sendEmptyMessageDelayed(2, 500L);
        }
    }

    static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action schedules a refresh; other broadcasts are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetWorkManager.handler.removeCallbacksAndMessages(null);
                NetWorkManager.handler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }

    public interface NetworkStateChangeCallback {
        void onAvailable();

        void onLost();
    }

    public static void registerCallback(NetworkStateChangeCallback networkStateChangeCallback) {
        // Skips a listener that is already present by equals, so each one gets one call per
        // change.
        if (!callbacks.contains(networkStateChangeCallback)) {
            callbacks.add(networkStateChangeCallback);
        }
    }

    public static void registerConnectivityCallback(Context context) {
        // Any failure, such as a missing service, is dropped silently.
        try {
            ConnectivityCallback connectivityCallback = new ConnectivityCallback();
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, connectivityCallback);
            }
        } catch (Exception unused) {
        }
    }

    public static void unRegisterCallback(NetworkStateChangeCallback networkStateChangeCallback) {
        callbacks.remove(networkStateChangeCallback);
    }
}
