/*
 * Returns the bpcore path inside AppCommonUtil's app file directory, which ends with a separator.
 */
package com.brarinex.base.util;

public class BpCoreDir {
    public static String getCacheDir() {
        return AppCommonUtil.getAppFileCacheDir() + "bpcore";
    }
}
