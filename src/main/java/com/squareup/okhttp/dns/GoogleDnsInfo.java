/*
 * Serializable bean for one record of the resolver's Answer array, filled by Gson by field name;
 * BpDnsHelper keeps only records whose type is 1 and uses their data as the address.
 */
package com.squareup.okhttp.dns;

import java.io.Serializable;

public class GoogleDnsInfo implements Serializable {
    /**
     * For an A record, the address text that becomes DnsInfo's ipStr.
     */
    private String data;
    private String name;
    private int TTL;
    private int type;

    public String getData() {
        return this.data;
    }

    public String getName() {
        return this.name;
    }

    public int getTTL() {
        return this.TTL;
    }

    public int getType() {
        return this.type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTTL(int TTL) {
        this.TTL = TTL;
    }

    public void setType(int type) {
        this.type = type;
    }
}
