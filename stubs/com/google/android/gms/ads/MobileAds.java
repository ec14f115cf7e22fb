// Stand-in for Google Mobile Ads' MobileAds: initialization reports AdMob ready; every load of the
// stand-in answers on the main thread, with an ad or (while failLoads > 0) with a no-fill error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MobileAds {
    /** Test hook: the next this-many loads (any format) fail with NO_FILL (code 3). */
    public static int failLoads;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = new HashMap<>();
        adapters.put(MobileAds.class.getName(), () -> AdapterStatus.State.READY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(() -> adapters);
        });
    }

    static void answerLoad(Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        boolean fail = failLoads > 0;
        if (fail) failLoads--;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) onFailed.accept(new LoadAdError(3, "No fill."));
            else onLoaded.run();
        });
    }
}
