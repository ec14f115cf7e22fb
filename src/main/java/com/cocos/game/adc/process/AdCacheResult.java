/*
 * Carries the outcome of a cache lookup: whether a playable ad exists, the cached ads, and a code
 * giving why none was usable. The code starts as NOT_EXIST.
 */
package com.cocos.game.adc.process;

import com.cocos.game.adc.platform.UniformAd;

import java.io.Serializable;
import java.util.List;

public class AdCacheResult implements Serializable{

    public static final int NOT_EXIST = 1;
    public static final int AD_EXPIRED = 2;
    public static final int CACHE_NOT_FULL = 3;

    private boolean hasAdCache;

    private List<UniformAd> uniformAdList;

    private int code = AdCacheResult.NOT_EXIST;

    public void setHasAdCache(boolean hasAdCache) {
        // Setting true forces the code to 0. Setting false leaves whatever code was set before or
        // after, such as AD_EXPIRED.
        this.hasAdCache = hasAdCache;
        if(hasAdCache) this.code = 0;
    }

    public void setUniformAdList(List<UniformAd> uniformAdList) {
        this.uniformAdList = uniformAdList;
    }

    public boolean hasAdCache() {

        return hasAdCache;
    }

    public List<UniformAd> getUniformAdList() {
        return uniformAdList;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCacheCount(){
        // A list never set counts as zero cached ads.
        return uniformAdList != null ? uniformAdList.size() : 0;
    }
}
