/*
 * Holds constant key strings in one place, so every reader and writer of a stored value uses the
 * same spelling.
 */
package com.cocos.game.constants;

public class SPKey {
    public static final String KEY_DATE = "key_date";

    public static final String KEY_DATE_REWARD = "key_date_reward";

    public static final String KEY_REDUCE_REWARD = "key_reduce_Reward_ad";

    public static final String KEY_REDUCE_INTERS = "key_reduce_interstitial_ad";

    public static final String MEDIATION_CONFIG_INFO = "mediation_config_info";


}
