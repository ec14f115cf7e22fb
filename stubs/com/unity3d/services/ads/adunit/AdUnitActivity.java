// Stand-in for the Unity Ads SDK's ad activity (used in instanceof checks only).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity {
}
