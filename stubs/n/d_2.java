// Stand-in for Play Billing's BillingClientStateListener (short name n.d_2).
package n;

import com.android.billingclient.api.e_2;

public interface d_2 {
    void a(e_2 billingResult);

    void onBillingServiceDisconnected();
}
