/*
 * Routes each tracked event to one of four channel singletons. The event is stamped with the
 * current time and postState 0, then classed as priority or deferred. isInnerEvent picks between
 * the inner and outer variant of the chosen channel. An event is priority when its channel type is
 * "GREEN", its trigger is in the realtime list, or its event id is in the SDK list. Priority
 * events go to the Green channels and the rest to the Red channels.
 */
package com.brarinex.base.tracker;

import com.brarinex.base.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {

    private List<String> realtimeTypes;
    private List<String> sdkTypes;

    /**
     * The holder class creates the singleton on first use; the JVM's class initialization makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final EventTracker instance = new EventTracker();
    }

    public static EventTracker getInstance(){
        return SingletonHolder.instance;
    }

    private void dispatchPriority(Event event, boolean isInnerEvent) {
        if(isInnerEvent) {
            GreenChannel.getInstance().enqueue(event);
        }else {
            GreenChannelOut.getInstance().enqueue(event);
        }
    }
    private void dispatchDeferred(Event event, boolean isInnerEvent) {
        if(isInnerEvent) {
            RedChannel.getInstance().enqueue(event);
        }else{
            RedChannelOut.getInstance().enqueue(event);
        }
    }

    private EventTracker() {
        realtimeTypes = new ArrayList<>(5);
        realtimeTypes.add("PLAY");
        realtimeTypes.add("PLAYSTART");
        realtimeTypes.add("PLAYSTOP");
        realtimeTypes.add("ACT");
        realtimeTypes.add("DOWNLOAD");

        sdkTypes = new ArrayList<>(2);
        sdkTypes.add("SDK_PREACT");
        sdkTypes.add("SDK_FULLPAGE_VISIT");
    }

    public void track(Event event, boolean isInnerEvent) {
        if (event == null) {
            // Null events are ignored without error.
            return;
        }
        // Any timestamp or post state already on the event is overwritten.
        event.setTimestamp(System.currentTimeMillis());
        event.setPostState(0);
        boolean priority = false;
        // Example: an event with no channel type and the trigger "PLAY" is priority and goes to
        // GreenChannel when inner, or GreenChannelOut otherwise.
        if ("GREEN".equals(event.getChannelType())) {
            priority = true;
        }else if (realtimeTypes != null && realtimeTypes.contains(event.getTrigger())) {
            priority = true;
        }else if (sdkTypes != null && sdkTypes.contains(event.getEventId())) {
            priority = true;
        }
        if (priority) {
           dispatchPriority(event, isInnerEvent);
        } else {
           dispatchDeferred(event, isInnerEvent);
        }
    }

}
