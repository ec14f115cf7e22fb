// Stand-in for Play Billing's ConsumeParams (short name n.e_2): holds the purchase token.
package n;

public class e_2 {
    public final String purchaseToken;

    private e_2(String purchaseToken) {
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
        public e_2 a() {
            return new e_2(purchaseToken);
        }
    }
}
