// Stand-in for Play Billing's ConsumeResponseListener (short name n.f_2).
package n;

import com.android.billingclient.api.e_2;

public interface f_2 {
    void a(e_2 billingResult, String purchaseToken);
}
