// Stand-in for Play Billing's PurchasesResponseListener (short name n.j_2).
package n;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

public interface j_2 {
    void a(e_2 billingResult, List<Purchase> purchases);
}
