// Stand-in for the Chartboost SDK's ad activity (used in instanceof checks only).
package com.chartboost.sdk.view;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
