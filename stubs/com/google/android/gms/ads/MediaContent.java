// Stand-in for Google Mobile Ads' MediaContent: the stand-in's native ads carry no video.
package com.google.android.gms.ads;

public class MediaContent {
    public boolean hasVideoContent() {
        return false;
    }
}
