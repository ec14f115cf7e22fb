/*
 * Holds process-wide state for MAX full-screen ads, keyed by placement id: the ad instance created
 * for each placement, and a flag telling whether a new load is allowed. Loaders check getMAXAd
 * together with cantLoadNextAd before loading. They set the flag false while an ad is loading,
 * ready or showing, and back to true when it is finished.
 */
package com.cocos.game.adc.platform.max;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MAXAdLoadHelper {

    private static final Map<String,Boolean> shouldLoadNextMap = new HashMap<>();
    private static final Map<String, Object> maxAdMap = new ConcurrentHashMap<>();

    /**
     * Returns true only if the flag was recorded as false. An unknown placement returns false, so
     * its first load is allowed.
     */
    public static boolean cantLoadNextAd(String placementId){
        Boolean shouldLoadNext = shouldLoadNextMap.get(placementId);
        return shouldLoadNext != null && !shouldLoadNext;
    }

    public static void removeMAXAd(String placementId){
        // Destroys the removed ad if it is one of the three MAX full-screen types. Anything else
        // is simply dropped from the map.
        Object remove = maxAdMap.remove(placementId);
        if (remove instanceof MaxRewardedAd){
            ((MaxRewardedAd)remove).destroy();
        }else if (remove instanceof MaxInterstitialAd){
            ((MaxInterstitialAd)remove).destroy();
        }else if (remove instanceof MaxAppOpenAd){
            ((MaxAppOpenAd)remove).destroy();
        }
    }

    public static Object getMAXAd(String placementId){
        return maxAdMap.get(placementId);
    }

    public static void putMAXAd(String placementId,Object maxAd){
        // A null ad is ignored, so the placement keeps any instance it already had.
        if(maxAd != null){
            maxAdMap.put(placementId,maxAd);
        }
    }

    public static void setShouldLoadNext(String placementId,boolean shouldLoadNext){
        shouldLoadNextMap.put(placementId,shouldLoadNext);
    }
}
