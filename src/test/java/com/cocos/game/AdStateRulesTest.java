/*
 * Checks the rules of Magnet.canTriggerFullScreenAd, both called directly and through the script's
 * canTriggerFullScreenAd event. Formats 1 to 3 are full-screen types; any other format is allowed.
 * A pending rewarded trigger blocks only format 2. A malformed or non-JSON request is answered
 * false.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.request.MagnetRequest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class AdStateRulesTest {

    @Test
    public void aShowingAdBlocksEachFullScreenTypeButAnUnknownTypeIsAllowed() {
        AppHost host = AdJobsTest.start();
        host.send("triggerRewardedAd", "{\"requestId\":\"r1\",\"adSpaceId\":\"rewarded_admob\"}");
        // While the rewarded ad is showing, formats 1, 2 and 3 are all refused, but format 9 is
        // allowed.
        for (int format = 1; format <= 3; format++) assertFalse(Magnet.canTriggerFullScreenAd(format));
        assertTrue(Magnet.canTriggerFullScreenAd(9));
        // The script event gives the same answer and echoes the requestId.
        host.send("canTriggerFullScreenAd", "{\"requestId\":\"t1\",\"format\":9}");
        assertEquals("{\"requestId\":\"t1\",\"canTrigger\":true}", host.last("onAdCanTriggerFullScreenRep"));
    }

    @Test
    public void aPendingRewardedTriggerBlocksOnlyRewardedUntilCancelled() {
        AppHost host = AdJobsTest.start();
        AdSpace space = AdcManagerHelper.getInstance().getAdSpaceById("rewarded_admob");
        AdCache.getInstance().get(null, space, space.getAdSources().get(0));
        // Called directly, with a callback that does nothing, and with no reply event expected.
        Magnet.triggerRewardedAd(host.top(), new MagnetRequest.Builder("rewarded_admob").build(), new RewardEarnedCallback() {
            @Override
            public void onRewardEarned(boolean rewardEarned) {
            }
        });
        // Only format 2 is refused while this trigger is pending; formats 1 and 3 stay open.
        assertFalse(Magnet.canTriggerFullScreenAd(2));
        assertTrue(Magnet.canTriggerFullScreenAd(1) && Magnet.canTriggerFullScreenAd(3));
        Magnet.stopTriggerRewardedAd();
        // After stopTriggerRewardedAd, format 2 is allowed again.
        assertTrue(Magnet.canTriggerFullScreenAd(2));
    }

    @Test
    public void aRequestWithoutFormatOrNotJsonIsAnsweredFalse() {
        AppHost host = AdJobsTest.start();
        host.send("canTriggerFullScreenAd", "{\"requestId\":\"t1\"}");
        // A request with no format is refused.
        assertEquals("{\"requestId\":\"t1\",\"canTrigger\":false}", host.last("onAdCanTriggerFullScreenRep"));
        host.send("canTriggerFullScreenAd", "not json");
        // Text that is not JSON is refused too, and the reply has an empty requestId.
        assertEquals("{\"requestId\":\"\",\"canTrigger\":false}", host.last("onAdCanTriggerFullScreenRep"));
    }
}
