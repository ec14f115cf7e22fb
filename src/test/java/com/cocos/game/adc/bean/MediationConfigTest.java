/*
 * Checks that MediationConfig.fromJson keys spaces by spaceId, so the duplicate r1 leaves two
 * entries and the later r1's format 2 reads as interstitial with the cache switch open, and that
 * malformed JSON gives an empty space map and a null app instead of an exception.
 */
package com.cocos.game.adc.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationConfigTest {

    @Test
    public void spacesAreKeyedByIdAndBadJsonGivesAnEmptyConfig() {
        MediationConfig config = MediationConfig.fromJson("{\"spaces\":["
                + "{\"spaceId\":\"r1\",\"format\":3,\"cacheSwitch\":1},"
                + "{\"spaceId\":\"r1\",\"format\":2},"
                + "{\"spaceId\":\"b1\",\"format\":4}]}");
        assertEquals(2, config.getAdSpaceMap().size());
        AdSpace later = config.getAdSpaceMap().get("r1");
        assertEquals(AdSpace.AD_FORMAT_INTERSTITIAL, later.getFormat());
        assertEquals(AdSpace.CACHE_SWITCH_OPEN, later.getCacheSwitch());

        MediationConfig broken = MediationConfig.fromJson("{not json");
        assertTrue(broken.getAdSpaceMap().isEmpty());
        assertNull(broken.getApp());
    }
}
