// Stand-in for the ironSource SDK's ad activity (used in instanceof checks only).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class ControllerActivity extends Activity {
}
