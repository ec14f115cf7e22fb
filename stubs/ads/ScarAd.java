// Stand-in for the Unity Ads SCAR adapter's loaded ad.
package ads;

import android.app.Activity;

public interface ScarAd {
    void show(Activity activity);
}
