// Stand-in for Play Billing's AcknowledgePurchaseParams (short name n.a_2): holds the purchase token.
package n;

public class a_2 {
    public final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Null token passes, unlike Play Billing.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
