// Stand-in for Play Billing's ProductDetailsResponseListener (short name n.h_2).
package n;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import java.util.List;

public interface h_2 {
    void a(e_2 billingResult, List<f_2> productDetailsList);
}
