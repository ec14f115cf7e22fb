/*
 * Checked exception that carries the parsed ResponseX of a response whose code was not a success.
 */
package com.brarinex.base.net.scaffold.exception;

import com.brarinex.base.net.scaffold.ResponseX;

public class DataException extends Exception {

    private final ResponseX responseX;

    public DataException (ResponseX responseX) {
        this.responseX = responseX;
    }

    public ResponseX getResponseX() {
        return responseX;
    }
}
