// Stand-in for SafeDK's ad-click detection hook (build-time instrumentation): observes only; the
// caller then starts the intent itself.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
