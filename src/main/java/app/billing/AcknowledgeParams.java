package app.billing;

/**
 * Params for the acknowledge operation.
 */
public final class AcknowledgeParams {

    /**
     * Builder for {@link AcknowledgeParams}.
     */
    public static final class Builder {

        private String purchaseToken;

        /**
         * Private, so builders come only from newBuilder().
         */
        private Builder() {}

        /**
         * Sets the purchase token for the purchase to acknowledge. Must be set.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds an instance of {@link app.billing.AcknowledgeParams}.
         */
        public AcknowledgeParams build() {
            // A missing token fails here at build time rather than later when the acknowledge
            // runs.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeParams result = new AcknowledgeParams();
            result.purchaseToken = purchaseToken;
            return result;
        }
    }

    private String purchaseToken;

    /**
     * Private, so every instance comes from Builder.build() and carries a non-null token.
     */
    private AcknowledgeParams() {}

    /**
     * Returns the purchase token for the purchase to acknowledge.
     */
    public String getToken() {
        return purchaseToken;
    }

    /**
     * Returns a new {@link Builder} instance for {@link app.billing.AcknowledgeParams}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }
}
