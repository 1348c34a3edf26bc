package unnamed;

/**
 * Stand-in for Play Billing's purchase flow parameters (not served): the SKU to buy, its type and
 * the SKU it replaces. The stand-in sells nothing, so the flow does not read them.
 */
public final class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setOldSku(String oldSku) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
