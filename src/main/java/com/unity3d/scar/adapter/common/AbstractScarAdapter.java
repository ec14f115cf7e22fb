package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractScarAdapter implements ScarAdapter {
    protected ads.ScarAd currentAd;
    protected ErrorHandler<AdsError> errorListener;
    protected signals.SignalsCollector delegate;
    protected Map<String, ads.ScarAd> adsByPlacement = new ConcurrentHashMap();

    public AbstractScarAdapter(ErrorHandler<AdsError> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void show(final Activity activity, String advertId, String placementId) {
        // adsByPlacement is a ConcurrentHashMap, so lookups here may race with loads on other
        // threads without corrupting the map.
        final ads.ScarAd ad = this.adsByPlacement.get(placementId);
        if (ad == null) {
            this.errorListener.handleError(ScarAdapterError.noAdError(placementId, advertId, "Could not find ad for placement '" + placementId + "'."));
            return;
        }
        // currentAd is set before the UI-thread hop, and the Runnable shows the local ad, so a
        // later show call that replaces the field first does not change which ad this one shows.
        this.currentAd = ad;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.show(activity);
            }
        });
    }

    @Override
    public void getSignals(Context context, String placementId, ads.AdInfo adInfo, signals.SignalsListener listener) {
        // delegate is never assigned here; subclasses must set it before signals are requested.
        this.delegate.getSignals(context, placementId, adInfo, listener);
    }

    @Override
    public void getConsentSignals(Context context, boolean consent, signals.SignalsListener listener) {
        this.delegate.getConsentSignals(context, consent, listener);
    }
}
