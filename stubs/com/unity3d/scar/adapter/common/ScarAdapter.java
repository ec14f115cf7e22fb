// Stand-in for the Unity Ads SCAR adapter interface.
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

public interface ScarAdapter {
    void show(Activity activity, String advertId, String placementId);

    void getSignals(Context context, String placementId, ads.AdInfo adInfo, signals.SignalsListener listener);

    void getConsentSignals(Context context, boolean consent, signals.SignalsListener listener);
}
