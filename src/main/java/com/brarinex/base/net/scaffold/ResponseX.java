/*
 * Parses a JSON response envelope into a message, a numeric code and a decrypted data string, and
 * judges success by that code. fromJson reads "responseCode" first and falls back to "code". Any
 * failure while parsing or decrypting is rethrown unchecked with its original type.
 */
package com.brarinex.base.net.scaffold;

import android.text.TextUtils;

import com.brarinex.base.net.ex.util.PayloadEncryptor;

import org.json.JSONObject;

public class ResponseX {

    public String desc;
    /**
     * -1 marks a code that was never read: empty input, or an envelope with neither key.
     */
    public int responseCode = -1;
    public String data;

    @Override
    public String toString() {
        return "ResponseX{" +
                "desc='" + desc + '\'' +
                ", responseCode=" + responseCode +
                ", data=" + data +
                '}';
    }

    public static ResponseX fromJson(String json) {
        ResponseX responseX = new ResponseX();
        // Empty or null input returns an object with responseCode -1, so isSuccess is false.
        if (TextUtils.isEmpty(json)) {
            return responseX;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            responseX.desc = jsonObject.optString("desc", "");

            if (jsonObject.has("responseCode")) {
                responseX.responseCode = jsonObject.optInt("responseCode", -1);
            } else if (jsonObject.has("code")) {
                responseX.responseCode = jsonObject.optInt("code", -1);
            }

            if (jsonObject.has("data")) {
                responseX.data = jsonObject.optString("data");
                // Decrypted only when the key is present; otherwise data stays null.
                responseX.data = PayloadEncryptor.decrypt(responseX.data);
            }

        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }

        return responseX;
    }

    public boolean isSuccess() {
        // Example: a code of 0 or 200 is success; 404 or the default -1 is not.
        return responseCode == ResponseCode.SUCCESS_200 || responseCode == ResponseCode.SUCCESS_0;
    }

    // Rethrows the original throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
