/*
 * Stage values of a display process; their numeric order matters because callers compare stages
 * with < and >.
 */
package com.cocos.game.adc.process;

/**
 * 广告状态
 */
public class ProcessState {
    public static final int INITIALIZE = 0;
    public static final int REQUEST = 1;
    public static final int SUCCESS = 2;
    public static final int FAIL = 3;
    public static final int CACHE = 4;
    public static final int DESTROY = 5;
}
