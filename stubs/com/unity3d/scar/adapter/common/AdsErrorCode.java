// Stand-in for the Unity Ads SCAR adapter's error codes.
package com.unity3d.scar.adapter.common;

public enum AdsErrorCode {
    AD_NOT_LOADED_ERROR,
    QUERY_NOT_FOUND_ERROR,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    SCAR_UNSUPPORTED,
    NO_AD_ERROR
}
