// Stand-in for the AppLovin MAX SDK configuration handed to the init listener (type only).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
