// Stand-in for the DT Exchange (Fyber) SDK's privacy settings: keeps the values it is given.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static boolean gdprConsent;
    private static String gdprConsentString;
    private static String usPrivacyString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }
}
