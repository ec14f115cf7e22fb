package com.cocos.game.adc.request;

import androidx.annotation.NonNull;

/**
 * Ad load listener.
 */
public interface AdLoadListener {

    /**
     * On load error.
     *
     * @param adResponse the ad response
     */
    void onError(@NonNull AdResponse adResponse);

    /**
     * On loaded.
     *
     * @param adResponse the ad response
     */
    void onLoaded(@NonNull AdResponse adResponse);
}
