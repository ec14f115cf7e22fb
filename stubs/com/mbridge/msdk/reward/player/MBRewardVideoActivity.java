// Stand-in for the Mintegral SDK's rewarded video activity (used in instanceof checks only).
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
