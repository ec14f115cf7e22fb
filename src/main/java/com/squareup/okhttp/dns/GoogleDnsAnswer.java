/*
 * Serializable bean wrapping a list of GoogleDnsInfo records behind a plain getter and setter.
 */
package com.squareup.okhttp.dns;

import java.io.Serializable;
import java.util.List;

public class GoogleDnsAnswer implements Serializable {
    private List<GoogleDnsInfo> answer;

    public List<GoogleDnsInfo> getAnswer() {
        return this.answer;
    }

    public void setAnswer(List<GoogleDnsInfo> answer) {
        this.answer = answer;
    }
}
