// Stand-in for the Facebook SDK's login activity (used in instanceof checks only).
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
