/*
 * Checks whether the device can reach the game server and reports the result through a
 * NetworkMonitor callback. startNetworkDiagnose answers at once when the caller already reports no
 * network or when Util.isMccChinaOrNone() holds. Otherwise it builds the shared OkHttp client if
 * needed and runs doHttpTest on an RxJava io thread, then delivers the boolean on the Android main
 * thread. Only one probe is tracked at a time, because each new call disposes the previous
 * subscription. setSelfDNS separately installs an OkHttp-backed URL stream handler factory for the
 * process, guarded by a flag.
 */
package com.cocos.game.util;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.cocos.game.NetworkMonitor;
import com.squareup.okhttp.OkUrlFactory;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class NetworkDiagnosisHelper {

    public static final String TAG = "NetworkDiagnosisHelper";

    /**
     * Set once the process-wide URL handler factory is installed; setSelfDNS returns early from
     * then on.
     */
    private static volatile boolean isSetSelfDNS;

    private static final String HOST = "api.gamehost.example";
    /**
     * Number of probe attempts; with 2, an unreachable server gets two GETs before doHttpTest
     * returns false.
     */
    private static final int TRY_COUNT = 2;

    private static final Object LOCK = new Object();
    /**
     * Built lazily by initOkClient and shared by every probe; doHttpTest uses it without a null
     * check, so initOkClient must run first.
     */
    private static volatile OkHttpClient mOkHttpClient;
    /**
     * Subscription of the probe in flight, replaced on each startNetworkDiagnose call that probes.
     */
    private static Disposable disposable;

    /**
     * Returns true as soon as one GET gives a 2xx status; an IOException or a non-2xx status
     * counts as a failed attempt and the loop tries again, up to TRY_COUNT times.
     */
    private static boolean doHttpTest() {
        for (int i = 0; i < TRY_COUNT; i++) {
            Response response = null;
            try {
                // The Connection: close header asks for the connection to be closed after the
                // reply, so the next attempt does not reuse it.
                Request request = new Request.Builder()
                        .url("https://" + HOST + "/check.do")
                        .addHeader("Connection", "close")
                        .get()
                        .build();
                response = mOkHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return true;
                }
            } catch (IOException e) {
            } finally {
                // Closing in finally frees the response on the success, non-2xx and exception
                // paths alike.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first probes build only one
     * client; 5-second timeouts and no automatic retry keep each attempt bounded, leaving
     * TRY_COUNT in charge of repeats.
     */
    private static void initOkClient() {
        if (mOkHttpClient == null) {
            synchronized (LOCK) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(5, TimeUnit.SECONDS)
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    public static void setSelfDNS() {
        if (isSetSelfDNS) {
            return;
        }

        // Returns while offline without setting the flag, so a later call can still install the
        // factory.
        if (!NetworkMonitor.isOnline()) {
            return;
        }

        isSetSelfDNS = true;
        com.squareup.okhttp.OkHttpClient okHttpClient = new com.squareup.okhttp.OkHttpClient();
        // URL.setURLStreamHandlerFactory may be set only once per JVM, and a second call throws an
        // Error, so the flag set just before keeps this to one call.
        URL.setURLStreamHandlerFactory(new OkUrlFactory(okHttpClient));
    }

    /**
     * networkStatus is the caller's own view of connectivity; false reports disconnected
     * immediately without a probe.
     */
    public static void startNetworkDiagnose(final NetworkMonitor.NetworkStatusCallbackImpl callback, boolean networkStatus) {
        if (callback == null) {
            return;
        }

        if (!networkStatus) {
            callback.onDisconnected();
        } else {
            if (Util.isMccChinaOrNone()) {
                callback.onConnected();
                return;
            }

            // Disposing the previous probe drops its pending result, so only the latest call's
            // outcome reaches a callback.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }

            disposable = Observable
                    .create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            // Runs on the io scheduler, so the blocking HTTP calls stay off the
                            // main thread.
                            initOkClient();
                            boolean result = doHttpTest();
                            emitter.onNext(result);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                callback.onConnected();
                            } else {
                                callback.onDisconnected();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // An error anywhere in the chain is reported as connected.
                            callback.onConnected();
                        }
                    });
        }
    }
}
