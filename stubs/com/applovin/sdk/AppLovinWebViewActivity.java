// Stand-in for the AppLovin MAX SDK web view activity (used in instanceof checks only).
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinWebViewActivity extends Activity {
}
