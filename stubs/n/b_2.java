// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (short name n.b_2).
package n;

import com.android.billingclient.api.e_2;

public interface b_2 {
    void a(e_2 billingResult);
}
