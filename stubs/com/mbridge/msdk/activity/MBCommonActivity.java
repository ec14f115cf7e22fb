// Stand-in for the Mintegral SDK's ad activity (used in instanceof checks only).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBCommonActivity extends Activity {
}
