/*
 * Receives tracking events as an event name and value map.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

public interface OnThunderTrackListener {
    void onTrack(String eventName, HashMap<String, Object> bundle);
}
