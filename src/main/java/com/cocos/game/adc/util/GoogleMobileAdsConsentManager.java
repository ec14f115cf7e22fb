/*
 * Wraps the Google User Messaging Platform consent state for ads. One shared instance holds the
 * ConsentInformation obtained from the first Context given to getInstance; later contexts are
 * ignored. gatherConsent refreshes the consent info and, on success, loads and shows the consent
 * form if the platform requires it. Either way it then calls the listener once. The other methods
 * read the stored ConsentInformation or show the privacy options form.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.content.Context;

import com.cocos.game.util.AppUtils;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        // Created lazily on the first call; every later call returns the same object whatever
        // context it passes.
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }

        return instance;
    }

    public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // Stays null outside debug builds; in debug builds the EEA debug geography and a test
        // device are set, so the consent flow appears during testing.
        ConsentDebugSettings debugSettings = null;
        if (AppUtils.isDebug()) {
            debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) // E.U 地区
                    .addTestDeviceHashedId("11ED243698D66F685DE0C6C61FB0891F")
                    .build();
        }

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false) // Whether the user is under the age of consent.
                .build();

        // The success path, after the form step, and the update-failure path both end in the same
        // listener, so callers continue from one place and inspect the error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> onConsentGatheringCompleteListener.consentGatheringComplete(error)),
                (ConsentInformation.OnConsentInfoUpdateFailureListener) error -> onConsentGatheringCompleteListener.consentGatheringComplete(error));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.isConsentFormAvailable();
    }

    /**
     * True only for REQUIRED; the other requirement states give false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    /**
     * Receives the FormError from whichever step ended the flow; the UMP library passes null when
     * no error occurred.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
}
