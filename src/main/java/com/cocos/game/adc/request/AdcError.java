/*
 * Holds an error code and message for a failed ad load, plus static helpers on MAX error codes.
 * canTryLoad looks a code up in a fixed table and returns its configured value, and
 * isMAXNetworkErrorCode tests for three codes.
 */
package com.cocos.game.adc.request;

import android.util.SparseIntArray;

/**
 * ADC error class.
 */
public class AdcError {
    public static final int ERROR_CODE_AD_LOAD_FAILED = -16;
    public static final String ERROR_MSG_AD_LOAD_FAILED = "ad load failed";

    public static final int ERROR_CODE_AD_ACTIVITY_CONTEXT = -17;
    public static final String ERROR_MSG_AD_ACTIVITY_CONTEXT = "requires an Activity context";

    public static final int ERROR_CODE_AD_MAX_EXISTING = -18;
    public static final String ERROR_MSG_AD_MAX_EXISTING = "MAX ad is existed";

    public static final int ERROR_CODE_AD_SDK_NOT_INIT = -15;
    public static final String ERROR_MSG_AD_SDK_NOT_INIT = "SDK init not complete";

    public static final int ERROR_CODE_INVALID_AD_BEAN = -14;
    public static final String ERROR_MSG_INVALID_AD_BEAN = "Placement is invalid";

    public static final int ERROR_CODE_HAS_AD_SHOWING_ALREADY = -23;

    /**
     * Keyed by error code; any code absent from it yields the -1 default in canTryLoad.
     */
    private static final SparseIntArray retryErrorCodeMap = new SparseIntArray();

    static {
        retryErrorCodeMap.put(-1009, 50);
        retryErrorCodeMap.put(204, 50);
        retryErrorCodeMap.put(-5001, 50);
        retryErrorCodeMap.put(-5209, 50);
        retryErrorCodeMap.put(-5201, 30);
        retryErrorCodeMap.put(-1000, 30);
        retryErrorCodeMap.put(-1001, 30);
        retryErrorCodeMap.put(0, 30);
        retryErrorCodeMap.put(2, 30);
        retryErrorCodeMap.put(3, 50);
    }

    /**
     * APPLOVIN MAX 错误码对应的条件判断
     *
     * @param errorCode 错误码
     * @return errorCode 可重新预加载时返回对应的配置值，否则返回 -1
     */
    public static int canTryLoad(int errorCode) {
        // For example, canTryLoad(204) returns 50, canTryLoad(-5201) returns 30, and an unlisted
        // code such as 7 returns -1.
        return retryErrorCodeMap.get(errorCode, -1);
    }

    /**
     * 判断是否是 APPLOVIN MAX 网络错误码（-1000、-1001、-1009）
     *
     * @param errorCode 错误码
     * @return 是否为网络错误码
     */
    public static boolean isMAXNetworkErrorCode(int errorCode) {
        // All three codes are also in the retry table, with 30 for -1000 and -1001 and 50 for
        // -1009.
        if (errorCode == -1000 || errorCode == -1001 || errorCode == -1009) {
            return true;
        }
        return false;
    }

    /**
     * Error code. 错误码
     */
    private int errorCode;

    /**
     * Error msg. 错误提示信息
     */
    private String errorMsg;

    /**
     * Code and message stay mutable through the setters after construction.
     */
    public AdcError(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
