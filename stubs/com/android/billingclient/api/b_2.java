// Stand-in for Play Billing's BillingClient (short name b_2): answers unpaid on the main thread. A purchase
// flow ends USER_CANCELED unless a test called approveNextPurchase(); then it is bought and held.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class b_2 {
    private static volatile boolean approveNext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final n.k_2 purchasesUpdatedListener;
    private final Map<String, List<Purchase>> heldPurchases = new HashMap<>();
    private boolean ready;
    private int orderCount;

    private b_2(n.k_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: the next launchBillingFlow (f) is bought instead of canceled. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public static Builder g(Context context) {
        return new Builder();
    }

    public static class Builder {
        private n.k_2 listener;

        public Builder c(n.k_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }

    public void j(n.d_2 listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.a(new e_2(0));
        });
    }

    public void c() {
        ready = false;
    }

    public boolean e() {
        return ready;
    }

    /**
     * Every feature gets response code 0 in this stub, whatever its name; the BillingClient
     * answers per feature from the installed Play Store.
     */
    public e_2 d(String feature) {
        return new e_2(0);
    }

    /**
     * Details are made for each requested product without any lookup, so unknown ids come back
     * too; Play Billing leaves out products the store does not know.
     */
    public void h(g_2 params, n.h_2 listener) {
        List<f_2> details = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            details.add(new f_2(product.productId, product.productType));
        }
        mainHandler.post(() -> listener.a(new e_2(0), details));
    }

    public void f(Activity activity, d_2 params) {
        if (!approveNext) {
            mainHandler.post(() -> purchasesUpdatedListener.a(new e_2(1), null));
            return;
        }
        approveNext = false;
        List<String> productIds = new ArrayList<>();
        for (d_2.b_2 p : params.productDetailsParams) {
            productIds.add(p.productDetails.d());
        }
        String type = params.productDetailsParams.get(0).productDetails.e();
        String orderId = String.format(Locale.US, "GPA.0000-0000-0000-%05d", ++orderCount);
        Purchase purchase = new Purchase(orderId, productIds, System.currentTimeMillis(),
                UUID.randomUUID().toString(), "subs".equals(type));
        heldPurchases.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mainHandler.post(() -> purchasesUpdatedListener.a(new e_2(0), purchases));
    }

    public void i(n.l_2 params, n.j_2 listener) {
        List<Purchase> held = heldPurchases.get(params.productType);
        List<Purchase> purchases = held == null ? new ArrayList<>() : new ArrayList<>(held);
        mainHandler.post(() -> listener.a(new e_2(0), purchases));
    }

    public void a(n.a_2 params, n.b_2 listener) {
        for (List<Purchase> held : heldPurchases.values()) {
            for (Purchase p : held) {
                if (p.f().equals(params.purchaseToken)) {
                    p.acknowledged = true;
                }
            }
        }
        mainHandler.post(() -> listener.a(new e_2(0)));
    }

    public void b(n.e_2 params, n.f_2 listener) {
        for (List<Purchase> held : heldPurchases.values()) {
            held.removeIf(p -> p.f().equals(params.purchaseToken));
        }
        mainHandler.post(() -> listener.a(new e_2(0), params.purchaseToken));
    }
}
