// Stand-in for the Facebook SDK's custom tab activity (used in instanceof checks only).
package com.facebook;

import android.app.Activity;

public class CustomTabActivity extends Activity {
}
