// Stand-in for the AppLovin MAX SDK settings: keeps the verbose-logging flag.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    /**
     * The flag is only kept and changes no logging here, unlike the SDK, which turns on verbose
     * logs.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
