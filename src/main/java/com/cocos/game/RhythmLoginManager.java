/*
 * Bridges named script events from the game's script layer to native Facebook login, logout and
 * string encryption, and sends results back as script events. The constructor subscribes to each
 * event name once; every incoming event is re-posted to the activity's UI thread, parsed, and
 * routed by name in processScriptEvent. Login outcomes and encrypted strings are returned on the
 * game thread through dispatchEventToScript, as "onLoginComplete" and
 * "onGetEncryptedDataComplete". The single instance is created by the first init call and shared
 * afterwards.
 */
package com.cocos.game;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cocos.game.util.Encrypt;
import com.cocos.game.util.TaCocosCreatorProxyApi;
import com.cocos.game.util.Util;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RhythmLoginManager {
    private static final String TAG = "RhythmLoginManager";
    /**
     * Stays null until the first Facebook login, which is when the SDK callback gets registered.
     */
    private LoginManager fbLoginManager = null;
    private static RhythmLoginManager instance = null;

    private CallbackManager callbackManager;

    /**
     * Runs only once per process because init constructs only when no instance exists, so each
     * event name gets exactly one listener.
     */
    private RhythmLoginManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;

        String[] events = {"LoginWith", "LogOut", "GetEncryptedData", "GetAttributionType"};
        for (String event : events) {
            setupListener(event);
        }
    }

    /**
     * Only the first call's CallbackManager is kept; later calls return the existing instance and
     * ignore their argument. The method is synchronized so two threads cannot both construct an
     * instance.
     */
    public static synchronized RhythmLoginManager init(CallbackManager callbackManager) {
        if (instance == null) {
            instance = new RhythmLoginManager(callbackManager);
        }
        return instance;
    }

    // 处理监听器
    private void setupListener(final String eventName) {
        // The handler is re-posted to the activity's UI thread, so processScriptEvent and the
        // login calls it makes run there rather than on the bridge's calling thread.
        JsbBridgeWrapper.getInstance().addScriptEventListener(eventName, parameter -> {
            SDKWrapper.shared().getActivity().runOnUiThread(() -> processScriptEvent(eventName, parameter));
        });
    }

    private void processScriptEvent(String event, String parameter) {
        // GetEncryptedData uses the raw parameter string, not this parsed object; event names
        // without a case do nothing.
        JSONObject data = Util.stringToJSONObject(parameter);
        switch (event) {
            case "LoginWith":
                // The comparison lowercases loginType, so "FaceBook" selects Facebook; a missing
                // key reads as an empty string and matches neither branch.
                if (data.optString("loginType").toLowerCase().equals("facebook")) {
                    LoginWithFacebook();
                } else if (data.optString("loginType").toLowerCase().equals("google")) {
                    LoginWithGoogle();
                }
                break;
            case "LogOut":
                LogOut();
                break;
            case "GetEncryptedData":
                handleGetEncryptedData(parameter);
                break;
        }
    }

    private void LoginWithGoogle() {

    }
    private void LoginWithFacebook() {
        // Registering only when the field is null keeps later logins from stacking extra callbacks
        // on the same LoginManager.
        if (fbLoginManager == null) {
            fbLoginManager = LoginManager.getInstance();
            fbLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    // Result codes sent to the script: 0 with the token on success, 400 for an
                    // expired token or a cancel, 500 with the exception message on an SDK error.
                    if (accessToken.isExpired()) {
                        sendLoginResultToGame("", 400, "token is expired");
                    } else {
                        sendLoginResultToGame(loginResult.getAccessToken().getToken(), 0, "");
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    sendLoginResultToGame("", 500, e.getMessage());
                }

                @Override
                public void onCancel() {
                    sendLoginResultToGame("", 400, "cancel");
                }
            });
        }

        // An unexpired token already held by the SDK is returned at once without showing any login
        // UI; otherwise a login asking for public_profile and email starts, and its outcome
        // arrives through the callback registered above.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            sendLoginResultToGame(accessToken.getToken(), 0, "");
        } else {
            fbLoginManager.logInWithReadPermissions(SDKWrapper.shared().getActivity(), Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Logs out only when a valid token exists, and sends no result event to the script.
     */
    private void LogOut() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Builds {"data": token, "code": code, "msg": msg} on the game thread; putOpt skips null
     * values, so a null exception message leaves the msg key out.
     */
    private void sendLoginResultToGame(String token, Integer code, String msg) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("data", token);
                    jsonObject.put("code", code);
                    jsonObject.putOpt("msg", msg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                JsbBridgeWrapper.getInstance().dispatchEventToScript("onLoginComplete", jsonObject.toString());
            }
        });
    }

    /**
     * Any encryption exception is swallowed, and the script then receives an empty string instead
     * of ciphertext.
     */
    private void handleGetEncryptedData(String rawString) {
        String encryptedString = "";
        try {
            encryptedString = Encrypt.encryptAesCbcP5P(rawString);
        } catch (Exception e) {
        }
        final String encryptedData = encryptedString;
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper.getInstance().dispatchEventToScript("onGetEncryptedDataComplete", encryptedData);
            }
        });
    }

    /**
     * Reads the Play install referrer and, on an OK response, reports its utm values and the full
     * referrer string as the analytics event "google_play_install_referrer".
     */
    private void getGoogleReferrerInfo() {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(SDKWrapper.shared().getActivity().getApplication()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            if (referrerUrl != null && !referrerUrl.isEmpty()) {
                                // For "utm_source=google&utm_medium=cpc", source becomes "google",
                                // medium "cpc", and campaign stays "". A pair is matched when it
                                // contains the key text anywhere, and the value is the text after
                                // its first '='.
                                String[] queryValues = referrerUrl.split("&");
                                String utm_source = "";
                                String utm_medium = "";
                                String utm_campaign = "";
                                for (String queryValue : queryValues) {
                                    if (queryValue.contains("utm_source")) {
                                        utm_source = queryValue.split("=")[1];
                                    } else if (queryValue.contains("utm_medium")) {
                                        utm_medium = queryValue.split("=")[1];
                                    } else if (queryValue.contains("utm_campaign")) {
                                        utm_campaign = queryValue.split("=")[1];
                                    }
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("utm_source", utm_source);
                                    jsonObject.put("utm_medium", utm_medium);
                                    jsonObject.put("utm_campaign", utm_campaign);
                                    jsonObject.put("referrer", referrerUrl);
                                    TaCocosCreatorProxyApi.track("google_play_install_referrer", jsonObject.toString());
                                } catch (Exception e) {
                                }

                            }
                        } catch (RemoteException e) {
                            return;
                        }
                        break;
                }
                // Reached after every response code; only the RemoteException branch returns
                // before closing the connection.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }
}
