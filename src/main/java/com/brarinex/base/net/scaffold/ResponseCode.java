/*
 * Constants for response codes; ResponseX.isSuccess accepts 200 and 0 as success.
 */
package com.brarinex.base.net.scaffold;

public class ResponseCode {
    public static final int SUCCESS_200 = 200;
    public static final int SUCCESS_0 = 0;
    public static final String DICT_NOT_MODIFIED = "020001";

}
