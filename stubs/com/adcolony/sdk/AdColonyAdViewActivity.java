// Stand-in for the AdColony SDK's ad view activity (used in instanceof checks only).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyAdViewActivity extends Activity {
}
