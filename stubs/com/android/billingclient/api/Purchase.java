// Stand-in for Play Billing's Purchase: a purchase the stand-in client made after a test approved it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchase {
    private final String orderId;
    private final List<String> productIds;
    private final long purchaseTime;
    private final String purchaseToken;
    private final boolean autoRenewing;
    boolean acknowledged;

    Purchase(String orderId, List<String> productIds, long purchaseTime, String purchaseToken, boolean autoRenewing) {
        this.orderId = orderId;
        this.productIds = productIds;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", orderId);
        json.put("productIds", productIds);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseState", d());
        json.put("purchaseToken", purchaseToken);
        json.put("quantity", g());
        json.put("autoRenewing", autoRenewing);
        json.put("acknowledged", acknowledged);
        return new JSONObject(json).toString();
    }

    public List<String> c() {
        return productIds;
    }

    /**
     * Always 1 (PURCHASED) here; Play Billing also reports pending purchases.
     */
    public int d() {
        return 1;
    }

    public long e() {
        return purchaseTime;
    }

    public String f() {
        return purchaseToken;
    }

    public int g() {
        return 1;
    }

    public boolean i() {
        return acknowledged;
    }

    public boolean j() {
        return autoRenewing;
    }
}
