// Stand-in for the ironSource SDK's open-URL activity (used in instanceof checks only).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class OpenUrlActivity extends Activity {
}
