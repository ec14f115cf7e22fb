// Stand-in for the Unity Ads SCAR adapter's signals collector.
package signals;

import android.content.Context;

public interface SignalsCollector {
    void getSignals(Context context, String placementId, ads.AdInfo adInfo, SignalsListener listener);

    void getConsentSignals(Context context, boolean consent, SignalsListener listener);
}
