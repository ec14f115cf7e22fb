// Stand-in for the Unity Ads SCAR adapter's error base: keeps its code, message and arguments.
package com.unity3d.scar.adapter.common;

public abstract class AdsError {
    private final AdsErrorCode errorCode;
    private final String message;
    private final Object[] args;

    public AdsError(AdsErrorCode errorCode, String message, Object... args) {
        this.errorCode = errorCode;
        this.message = message;
        this.args = args;
    }

    public abstract String getDomain();
}
