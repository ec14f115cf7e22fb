// Stand-in for the AdColony SDK's interstitial activity (used in instanceof checks only).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
