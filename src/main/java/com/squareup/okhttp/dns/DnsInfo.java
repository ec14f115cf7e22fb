/*
 * Serializable cache entry for one host, holding the address text and the valid and expired flags
 * that BpDnsHelper checks before it returns the address.
 */
package com.squareup.okhttp.dns;

import java.io.Serializable;

public class DnsInfo implements Serializable {
    /**
     * One address or several joined by "---"; set to an empty string when the entry expires.
     */
    private String ipStr;
    private boolean isExpired;
    private boolean isValid;

    public String getIpStr() {
        return this.ipStr;
    }

    public boolean isExpired() {
        return this.isExpired;
    }

    public boolean isValid() {
        return this.isValid;
    }

    public void setExpired(boolean expired) {
        this.isExpired = expired;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public void setValid(boolean valid) {
        this.isValid = valid;
    }
}
