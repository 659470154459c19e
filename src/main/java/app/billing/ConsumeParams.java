package app.billing;

/**
 * Params for the consume operation.
 */
public final class ConsumeParams {

    /**
     * Builder for {@link ConsumeParams}.
     */
    public static final class Builder {

        private String purchaseToken;

        /**
         * Private, so builders come only from newBuilder().
         */
        private Builder() {}

        /**
         * Sets the purchase token for the purchase to consume. Must be set.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds an instance of {@link ConsumeParams}.
         */
        public ConsumeParams build() {
            // A missing token fails here at build time rather than later when the consume runs.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams result = new ConsumeParams();
            result.purchaseToken = purchaseToken;
            return result;
        }
    }

    private String purchaseToken;

    /**
     * Private, so every instance comes from Builder.build() and carries a non-null token.
     */
    private ConsumeParams() {}

    /**
     * Returns the purchase token for the purchase to consume.
     */
    public String getToken() {
        return purchaseToken;
    }

    /**
     * Returns a new {@link Builder} instance for {@link ConsumeParams}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }
}
