// Stand-in for the Meta Audience Network SDK's ad activity (used in instanceof checks only).
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
