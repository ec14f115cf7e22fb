// Stand-in for Play Billing's QueryPurchasesParams (short name n.l_2): holds the product type.
package n;

public class l_2 {
    public final String productType;

    private l_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Null type passes, unlike Play Billing.
         */
        public l_2 a() {
            return new l_2(productType);
        }
    }
}
