/*
 * String labels for the ad networks that mediation can name as the real source of an ad.
 * Subclasses return one of these from getEVLAdMediationSource. The annotation limits String
 * parameters and returns to this set, but only at compile time.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The list order differs from the field order, which does not matter to the check.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({EVLAdMediationSource.VUNGLE, EVLAdMediationSource.CHARTBOOST, EVLAdMediationSource.APPLOVIN,
    EVLAdMediationSource.ADCOLONY, EVLAdMediationSource.SMAATO, EVLAdMediationSource.UNITY,
    EVLAdMediationSource.MINTEGRAL, EVLAdMediationSource.AD_MANAGER, EVLAdMediationSource.DT_EXCHANGE,
    EVLAdMediationSource.IRONSOURCE, EVLAdMediationSource.FAN, EVLAdMediationSource.VERVE_GROUP,
    EVLAdMediationSource.ADMOB, EVLAdMediationSource.PANGLE})
public @interface EVLAdMediationSource {
    // Same text as EVLAdSource.ADMOB, so a string compare cannot tell which annotation a value
    // came from.
    String ADMOB = "Admob";
    String AD_MANAGER = "Ad Manager";
    String APPLOVIN = "Applovin";
    String IRONSOURCE = "IronSource";
    String CHARTBOOST = "Chartboost";
    String FAN = "FAN";
    String ADCOLONY = "Adcolony";
    String DT_EXCHANGE = "DT Exchange";
    String PANGLE = "Pangle";
    String VUNGLE = "Vungle";
    String SMAATO = "Smaato";
    String VERVE_GROUP = "Verve Group";
    String MINTEGRAL = "Mintegral";
    String UNITY = "Unity";
}
