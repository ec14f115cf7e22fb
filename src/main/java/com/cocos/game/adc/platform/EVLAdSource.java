/*
 * Labels for the serving stack of an ad; AL_MAX's text equals the adSource string createUniformAd
 * matches to build the ApplovinMax* classes.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({EVLAdSource.ADMOB, EVLAdSource.AL_MAX, EVLAdSource.ADMOB_MEDIATION,})
public @interface EVLAdSource {
    String ADMOB = "Admob";
    String AL_MAX = "AL-MAX";
    String ADMOB_MEDIATION = "Admob Mediation";
}
