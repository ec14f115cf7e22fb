/*
 * Turns an OkHttp response into the class chosen at construction: String, JSONObject, JSONArray or
 * ResponseX. For ResponseX, a non-success code becomes a DataException that carries the parsed
 * envelope. Every exception is rethrown unchecked, so convert declares none.
 */
package com.brarinex.base.net.scaffold.convert;

import com.brarinex.base.net.ex.convert.Converter;
import com.brarinex.base.net.scaffold.ResponseX;
import com.brarinex.base.net.scaffold.exception.DataException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConverter<T> implements Converter<T> {

    private Class<T> clazz;

    public JsonConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    private T parseClass(Response response, Class<T> rawType) {
        try {
            // A null class or an absent body yields null rather than an error.
            if (rawType == null) return null;
            ResponseBody body = response.body();
            if (body == null) return null;
            if (rawType == String.class) {
                return (T) body.string();
            } else if (rawType == JSONObject.class) {
                return (T) new JSONObject(body.string());
            } else if (rawType == JSONArray.class) {
                return (T) new JSONArray(body.string());
            } else if (rawType == ResponseX.class) {
                ResponseX ret = ResponseX.fromJson(body.string());
                // Closed after the body is read and before the success check, so both the returned
                // and the thrown outcome leave it closed.
                response.close();
                if (ret.isSuccess()) {
                    return (T) ret;
                } else {
                    // Example: responseCode 500 lands here; callers can read the code and desc
                    // through DataException.getResponseX.
                    throw new DataException(ret);
                }
            } else {
                // Any other target class is rejected.
                throw new IllegalArgumentException("unSupported rawType: " + rawType);
            }
        } catch (Throwable tr) {
            // The original exception type, such as a JSONException or the DataException above,
            // reaches the caller unchanged.
            throw sneakyThrow(tr);
        }

    }

    @Override
    public T convert(Response response) {
        return parseClass(response, clazz);
    }

    // Rethrows the original throwable without declaring checked exceptions.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
