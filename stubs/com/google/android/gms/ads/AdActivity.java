// Stand-in for Google Mobile Ads' own full-screen ad activity: on appearing it reports the ad in
// `showing` as shown (impression, paid value, reward); finishing it (back key or finish) dismisses it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    static FullScreenAd showing;
    private FullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        if (ad == null) {
            finish();
        } else if (savedInstanceState == null) {
            ad.reportShown();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && showing == ad) {
            showing = null;
            ad.reportDismissed();
        }
    }
}
