/*
 * Holds one process-wide device identifier in a lazily created singleton. init must run before
 * getDeviceId, which returns null until then. init makes sure the cache directory exists. It then
 * reuses an identifier saved in preferences, or creates a new one, stores it and keeps it.
 */
package com.brarinex.base.common;

import android.text.TextUtils;

import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.BpCoreDir;
import com.brarinex.base.util.PreferencesHelper;

import java.io.File;

public class CommonInfo {

    private String deviceId;
    private final String fileName = "bpcore_did.png";

    private void ensureDirectory() {
        String cacheDir = BpCoreDir.getCacheDir();
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * An empty stored value counts as absent. In that case a new identifier is built from
     * newDeviceCode with its dashes removed, passed through md5Of16, and saved so later runs reuse
     * it.
     */
    private void initDeviceId() {
        ensureDirectory();
        deviceId = PreferencesHelper.getString(PreferencesHelper.KEY_SDK_DEVICE_ID, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return;
        }
        deviceId = AppCommonUtil.md5Of16(AppCommonUtil.newDeviceCode().replace("-", ""));
        PreferencesHelper.putString(PreferencesHelper.KEY_SDK_DEVICE_ID, deviceId);
    }

    private CommonInfo() {
    }

    public static CommonInfo getInstance() {
        return InstanceHolder.instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void init() {
        initDeviceId();
    }

    private static class InstanceHolder {
        private static final CommonInfo instance = new CommonInfo();
    }
}
