/*
 * Process-wide cache of loaded ads, keyed by ad source, ad type and placement id, plus adaptive
 * banner dimensions and an activity hash where they apply. put appends to the list for a key,
 * evicting the oldest ad once five are held; get removes and returns the first unexpired ad,
 * destroying expired ones it passes. getAdCacheResult only inspects lists, keeping unexpired ads
 * in place and removing expired ones. Every public method is synchronized on the singleton, so the
 * plain ArrayLists inside the map are only changed under that lock.
 */
package com.cocos.game.adc;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    /**
     * Upper bound on the number of ads held under any single key.
     */
    private final int MAX_CACHE_SIZE = 5;
    private final Map<String, ArrayList<UniformAd>> mUniformAds = new ConcurrentHashMap<>();

    /**
     * Looks under the activity-independent key first and falls back to the activity-scoped key
     * only when that list is empty and an activity is given. Each ad examined is removed; expired
     * ones are destroyed, so if all are expired it returns null and leaves the list empty.
     */
    public synchronized UniformAd get(Activity activity, AdSpace adSpace, @NonNull AdPlacement adPlacement) {
        ArrayList<UniformAd> list;
        UniformAd uniformAd = null;
        String adType = adSpace.getAdType(adPlacement);
        list = mUniformAds.get(getKey(null, adType, adSpace, adPlacement));
        if ((list == null || list.isEmpty()) && activity != null) {
            list = mUniformAds.get(getKey(activity, adType, adSpace, adPlacement));
        }
        if (list != null && !list.isEmpty()) {
            Iterator<UniformAd> iterator = list.iterator();
            while (iterator.hasNext()) {
                UniformAd next = iterator.next();
                iterator.remove();
                if (next.isNotExpired()) {
                    uniformAd = next;
                    break;
                }
                AdcManager.getInstance().destroyUniformNativeAd(next);
            }
            return uniformAd;
        }
        return null;
    }

    /**
     * Example: source "AL", type "banner", placement "p1", bannerSize 3, an adaptive size of 320
     * by 50 and an activity give "AL_banner_p1_320x50_<hash>". Without an activity the hash part
     * is left off.
     */
    private String getKey(@Nullable Activity activity, String adType, AdSpace adSpace, AdPlacement adPlacement) {
        StringBuilder sb = new StringBuilder();
        sb.append(adPlacement.getAdSource());
        sb.append("_");
        sb.append(adType);
        sb.append("_");
        sb.append(adPlacement.getPlacementId());
        if (adSpace.getFormat() == AdSpace.AD_FORMAT_BANNER) {
            int bannerSize = adPlacement.getBannerSize();
            if (bannerSize == 3
                    || bannerSize == 2
                    || bannerSize == 4
                    || bannerSize == 5
            ) {
                // A null size from the helper adds no suffix, so the key then matches a
                // non-adaptive banner's key.
                BannerSize thisSpecificBannerSize = AdaptiveBannerSizeHelper.getBannerSize(adSpace.getSpaceId());
                if (thisSpecificBannerSize != null) {
                    sb.append("_");
                    sb.append(thisSpecificBannerSize.getWidth());
                    sb.append("x");
                    sb.append(thisSpecificBannerSize.getMaxHeight());
                }
            }
        }
        if (activity != null) {
            sb.append("_");
            sb.append(activity.hashCode());
        }
        return sb.toString();
    }

    @NonNull
    public synchronized AdCacheResult getAdCacheResult(String spaceId) {
        AdCacheResult adCacheResult;
        if (!mUniformAds.isEmpty()) {
            AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(spaceId);
            if (adSpace != null) {
                adCacheResult = getAdCacheResult(adSpace, adSpace.getAdSources(), false);
            } else {
                adCacheResult = new AdCacheResult();
            }
        } else {
            adCacheResult = new AdCacheResult();
        }
        return adCacheResult != null ? adCacheResult : new AdCacheResult();
    }

    @Nullable
    public synchronized AdCacheResult getAdCacheResult(AdSpace adSpace, List<AdPlacement> adPlacements, boolean requireOnly) {
        AdCacheResult adCacheResult = null;
        if (adPlacements != null && !adPlacements.isEmpty()) {
            List<UniformAd> tempAds;
            ArrayList<UniformAd> list;
            tempAds = new ArrayList<>();
            for (AdPlacement adPlacement : adPlacements) {
                if (requireOnly && tempAds.size() > 0) {
                    break;
                }
                String adType = adSpace.getAdType(adPlacement);
                list = mUniformAds.get(getKey(null, adType, adSpace, adPlacement));
                if (list != null && !list.isEmpty()) {
                    if (adCacheResult == null) {
                        adCacheResult = new AdCacheResult();
                    }
                    Iterator<UniformAd> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        UniformAd next = iterator.next();
                        if (next.isNotExpired()) {
                            tempAds.add(next);
                            // The same tempAds list is set on every hit, so the result ends up
                            // holding every ad collected across all placements.
                            adCacheResult.setUniformAdList(tempAds);
                        } else {
                            // Remove expired ads from cache immediately, so that we do not encounter the same one next time.
                            adCacheResult.setCode(2);
                            iterator.remove();
                            AdcManager.getInstance().destroyUniformNativeAd(next);
                        }
                        if (requireOnly && tempAds.size() > 0) {
                            break;
                        }
                    }
                }
            }
            if (tempAds.size() > 0) {
                // A non-empty tempAds means some list was non-empty, so adCacheResult has already
                // been created here.
                adCacheResult.setHasAdCache(true);
            }
        }
        return adCacheResult;
    }

    public synchronized void put(Activity activity, String adType, AdPlacement adPlacement, UniformAd uniformAd) {
        ArrayList<UniformAd> list;
        // The key is built from the ad's own raw space rather than from a space supplied by the
        // caller.
        String key = getKey(activity, adType, uniformAd.getRawAdSpace(), adPlacement);
        list = mUniformAds.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mUniformAds.put(key, list);
        }
        if (list.size() >= MAX_CACHE_SIZE) {
            // Evicting index 0 drops the oldest ad, so a sixth put on one key leaves the five
            // newest. The evicted ad is destroyed.
            AdcManager.getInstance().destroyUniformNativeAd(list.remove(0));
        }
        list.add(uniformAd);
    }

    private AdCache() {
    }

    public static AdCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final AdCache instance = new AdCache();
    }

}
