package com.cocos.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cocos.game.util.NetworkDiagnosisHelper;

/**
 * Follows the system's default network. When the device goes online or offline, the change is
 * confirmed by NetworkDiagnosisHelper, which reports the verdict to the callback on the main
 * thread. A switch between two networks (Wi-Fi to mobile) is not a change.
 */
public class NetworkMonitor {

    /**
     * Hears the verdicts. Subclasses that override must call super, which keeps the last verdict
     * for checkOnlineWhenAdRequested.
     */
    public static class NetworkStatusCallbackImpl {
        /**
         * Replaced in the constructor by the state at start.
         */
        private boolean connected = true;

        public void onConnected() {
            connected = true;
        }

        public void onDisconnected() {
            connected = false;
        }
    }

    private final ConnectivityManager connectivityManager;
    private final NetworkStatusCallbackImpl callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The default network as last seen on the main thread; null while offline.
     */
    private Network defaultNetwork;
    private boolean registered;

    public NetworkMonitor(Context context, NetworkStatusCallbackImpl callback) {
        this.callback = callback;
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state at start is taken as known, so the callback's first onAvailable for the same
        // network reports nothing.
        defaultNetwork = isOnline(connectivityManager) ? connectivityManager.getActiveNetwork() : null;
        // Written directly and not through onConnected/onDisconnected, so subclasses hear nothing
        // at start.
        callback.connected = defaultNetwork != null;
        // System callbacks arrive on a connectivity thread; the state is kept on the main thread.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Fires for each new default network. A switch keeps defaultNetwork non-null, so
                // no verdict follows.
                mainHandler.post(() -> onDefaultNetworkChanged(network));
            }

            @Override
            public void onLost(@NonNull Network network) {
                mainHandler.post(() -> {
                    // A loss of a network that is no longer the default changes nothing.
                    if (defaultNetwork == null || network.equals(defaultNetwork)) {
                        // When already offline, this call sees no flip and reports nothing.
                        onDefaultNetworkChanged(null);
                    }
                });
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        registered = true;
    }

    private void onDefaultNetworkChanged(Network network) {
        // Drops posts that arrive after unregisterNetworkCallback.
        if (!registered) {
            return;
        }
        boolean wasOnline = defaultNetwork != null;
        defaultNetwork = network;
        boolean online = network != null;
        // Only a flip is diagnosed. Online to online (a network switch) and offline to offline
        // report nothing.
        if (online != wasOnline) {
            startNetworkDiagnose(online);
        }
    }

    /**
     * True when the system has a default network now.
     */
    public static boolean isOnline() {
        // GameApplication.onCreate must have run, or instance is null.
        ConnectivityManager cm = (ConnectivityManager) GameApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isOnline(cm);
    }

    private static boolean isOnline(ConnectivityManager cm) {
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // Any capabilities count, and validated internet is not checked here;
        // NetworkDiagnosisHelper's probe confirms reachability for the online verdict.
        return capabilities != null;
    }

    public boolean getNetworkStatus() {
        return isOnline(connectivityManager);
    }

    /**
     * Offline is reported at once; online is reported after the reachability probe.
     */
    public void startNetworkDiagnose(boolean isOnline) {
        NetworkDiagnosisHelper.startNetworkDiagnose(callback, isOnline);
    }

    /**
     * An ad has just loaded, so the network works: if the last verdict was offline, the callback
     * hears that it is connected again.
     */
    public void checkOnlineWhenAdRequested() {
        // Uses the stored verdict only; no probe is started.
        if (!callback.connected) {
            callback.onConnected();
        }
    }

    public void unregisterNetworkCallback() {
        if (!registered) {
            return;
        }
        registered = false;
        // registered is already false, so any post still queued after this clear is ignored in
        // onDefaultNetworkChanged.
        mainHandler.removeCallbacksAndMessages(null);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
