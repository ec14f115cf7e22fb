/*
 * Tells whether a VPN network is in use and keeps that answer current. The first isVPN() call
 * works it out once from ConnectivityManager and registers a callback for VPN networks. From then
 * on the callback overwrites the shared isVPN field, sets the "is_vpn" super property on the
 * ThinkingAnalytics SDK when one exists, and posts an "onVpnChanged" event of "yes" or "no" to the
 * game script on the game thread. Later isVPN() calls only return the field.
 */
package com.cocos.game.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AppThread;
import com.cocos.lib.CocosHelper;
import com.cocos.service.SDKWrapper;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

public class VPNCheckUtil {
    /**
     * Null means not checked yet. It is volatile because the network callback writes it from
     * another thread while isVPN() reads it.
     */
    private static volatile Boolean isVPN = null;

    @SuppressLint("MissingPermission")
    private static boolean checkVPN() {
        // Uses the active network's capabilities when they are available. Only if those are null
        // does it scan every network for VPN transport. Any exception, such as a missing
        // permission, gives false.
        try {
            Context context = AppThread.getMainContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks.length > 0) {
                    for (Network network : networks) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static synchronized boolean isVPN() {
        // The method is synchronized, so concurrent first callers compute the answer and register
        // the callback only once.
        if (isVPN == null) {
            isVPN = checkVPN();
            registerVPNNetworkListener(AppThread.getMainContext());
        }
        return isVPN;
    }

    /**
     * Listens for VPN networks, updates the "is_vpn" analytics property and notifies the game script.
     */
    public static void registerVPNNetworkListener(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                // A default request includes NOT_VPN, which no VPN network has, so that capability
                // is removed to let VPN networks match.
                NetworkRequest vpnRequest = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build();

                connectivityManager.registerNetworkCallback(vpnRequest, new ConnectivityManager.NetworkCallback() {
                    // The VPN networks up now: on a reconnect the new one comes up before the old
                    // one is lost.
                    private final Set<Network> vpnNetworks = new HashSet<>();

                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        vpnNetworks.add(network);
                        // The field changes even without the analytics SDK, but the script is only
                        // told when the SDK exists.
                        isVPN = true;
                        ThinkingAnalyticsSDK thinkingAnalyticsSDK = AppActivity.sThinkingAnalyticsSDK;
                        if (thinkingAnalyticsSDK != null) {
                            try {
                                thinkingAnalyticsSDK.getSuperProperties().put("is_vpn", true);
                                CocosHelper.runOnGameThread(() -> {
                                    notifyVpnConnected();
                                });
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        vpnNetworks.remove(network);
                        // Example: VPN A is up, VPN B comes up during a reconnect, then A is lost;
                        // the set still holds B, so the state stays true.
                        if (!vpnNetworks.isEmpty()) {
                            return;
                        }
                        isVPN = false;
                        ThinkingAnalyticsSDK thinkingAnalyticsSDK = AppActivity.sThinkingAnalyticsSDK;
                        if (thinkingAnalyticsSDK != null) {
                            try {
                                thinkingAnalyticsSDK.getSuperProperties().put("is_vpn", false);
                                CocosHelper.runOnGameThread(() -> {
                                    notifyVpnDisconnected();
                                });
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    private void notifyVpnDisconnected() {
                        AppActivity act = (AppActivity) SDKWrapper.shared().getActivity();
                        // Runs on the game thread. A change that happens before the activity is
                        // ready is not sent to the script, but the isVPN field still holds it.
                        if (act.isReady()) {
                            act.getJsbBridgeWrapper().dispatchEventToScript("onVpnChanged", "no");
                        }
                    }

                    private void notifyVpnConnected() {
                        AppActivity act = (AppActivity) SDKWrapper.shared().getActivity();
                        if (act.isReady()) {
                            act.getJsbBridgeWrapper().dispatchEventToScript("onVpnChanged", "yes");
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
