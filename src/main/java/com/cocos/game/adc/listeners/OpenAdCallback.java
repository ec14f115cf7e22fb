/*
 * Open ad callback whose AdCallback methods and show, click and close hooks all default to empty
 * bodies, so subclasses override only what they need.
 */
package com.cocos.game.adc.listeners;

import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.request.AdResponse;

import java.util.HashMap;

public abstract class OpenAdCallback implements AdCallback {
    public void onAdShow(HashMap<String, Object> extraMap){}

    @Override
    public void onSuccess(AdResponse adResponse) {

    }

    @Override
    public void onFail() {

    }

    public void onAdClicked(HashMap<String, Object> extraMap){}

    public void onAdClosed(HashMap<String, Object> extraMap){}

    public void onAdShowFailed(HashMap<String, Object> extraMap){}
}
