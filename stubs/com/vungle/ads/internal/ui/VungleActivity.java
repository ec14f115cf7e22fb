// Stand-in for the Vungle (Liftoff) SDK's ad activity (used in instanceof checks only).
package com.vungle.ads.internal.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
